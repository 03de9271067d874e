/*
 * Keeps the customer profile as one JSON string in a private SharedPreferences file. ReadJson and
 * SaveJson read and write that string whole. UpdateProfile replaces the stored object.
 * UpdateEditProfile, UpdatePassProfile and LoggOut read the current object, change a few keys and
 * save it back, so the other keys survive. Passwords are stored as salted PBKDF2 "salt:hash" text,
 * which checkPass compares against. The static helpers build a new instance per call and return
 * fallback values instead of throwing.
 */
package com.selvato.customer.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.selvato.customer.obj.ProfileLocal;
import com.selvato.customer.utility.Common;

import org.json.JSONObject;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class JsonProfile {

	private static final String TAG = JsonProfile.class.getSimpleName();
	/**
	 * Used only to open the preferences file, so every read and write depends on it being
	 * non-null.
	 */
	private Context context = null;
	
	public JsonProfile(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Returns null when nothing is stored, when the text is too short, or when parsing fails;
	 * callers treat all three as "no profile".
	 */
	private JSONObject ReadJson()
	{
		JSONObject jsonObject = null;
		try
		{
			SharedPreferences sp = context.getSharedPreferences("taxilimousine.profile", Context.MODE_PRIVATE);
			
			String json = sp.getString("json.profile", null);
			if (json != null)
			{
				// Text of two characters or fewer, such as "{}", counts as no profile, so
				// GetProfile returns null and isNull reports true.
				if (json.length() > 2)
					jsonObject = new JSONObject(json);
			}
		}
		catch (Exception e)
		{
			Log.v(TAG + " ReadJson", e.toString());
		}
		
		return jsonObject;
	}
	
	/**
	 * Overwrites the single stored value, so callers must pass the complete object and not just
	 * the changed keys.
	 */
	private void SaveJson(String json)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences("taxilimousine.profile", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			
			edit.putString("json.profile", json);
			
			// commit writes synchronously, so a ReadJson right after this sees the new value.
			edit.commit();
			
			Log.v(TAG + " SaveJson", "profile saved");
		}
		catch (Exception e)
		{
			Log.v(TAG + " SaveJson", e.toString());
		}
	}
	
	/**
	 * Builds a new object, so any stored key not listed here is dropped. The password is hashed
	 * here with a new salt, so obj must hold the plain password and not the "salt:hash" text that
	 * GetProfile returns. If hashing throws, for example on a null password, nothing is saved.
	 */
	public void UpdateProfile(ProfileLocal obj)
	{
		if (obj != null)
		{
			try
			{
				JSONObject jo = new JSONObject();
				jo.put("FName", obj.getFName());
				jo.put("LName", obj.getLName());
				jo.put("Email", obj.getEmail());
				jo.put("User", obj.getUserName());
				jo.put("Pass", hashPass(obj.getPassWord(), null));
				jo.put("Phone", obj.getPhoneNumber());
				jo.put("Logged", obj.isLogged());
				jo.put("Token", obj.getToken());
				jo.put("Privacy", obj.getPrivacy());
				jo.put("Cancel_Time", obj.getTimeCancel());
				jo.put("Driver_Loc_Time", obj.getTimeDriverLocation());
				
				SaveJson(jo.toString());
			}
			catch (Exception e)
			{
				Log.v(TAG + " SaveLogged", e.toString());
			}
		}
	}
	
	/**
	 * Merges into the stored object, so the user name, password, token and timers are kept; with
	 * no stored profile it starts from an empty object.
	 */
	public void UpdateEditProfile(String fname, String lname, String phone, int privacy)
	{
		try
		{
			JSONObject jo = ReadJson();
			if (jo == null)
				jo = new JSONObject();
			
			jo.put("FName", fname);
			jo.put("LName", lname);
			jo.put("Phone", phone);
			jo.put("Privacy", privacy);
			
			SaveJson(jo.toString());
		}
		catch (Exception e)
		{
			Log.v(TAG + " SaveLogged", e.toString());
		}
	}
	
	/**
	 * The stored form of a password, "salt:hash": PBKDF2 over a new random salt when salt is null,
	 * so the preferences file never holds the password itself.
	 */
	private static String hashPass(String pass, String salt) throws Exception
	{
		// With no salt given, 16 random bytes become a 24-character Base64 text. The UTF-8 bytes
		// of that text, not the raw bytes, are the PBKDF2 salt, so checkPass can rebuild the same
		// salt from the stored prefix.
		if (salt == null)
		{
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
		}
		// The spec uses 10000 iterations and a 256-bit key: 32 bytes, which Base64 writes as 44
		// characters after the colon.
		PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), salt.getBytes("UTF-8"), 10000, 256);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
	}
	
	/**
	 * Whether pass is the password whose stored form (from getPass) is given.
	 */
	public static boolean checkPass(String pass, String stored)
	{
		try
		{
			// For stored "abc:xyz", colon is 3, so "abc" is reused as the salt and the whole
			// rebuilt "abc:..." string must equal stored. A missing colon (-1) or a leading colon
			// (0) gives false; a null stored value throws here and also ends in false.
			int colon = stored.indexOf(':');
			return colon > 0 && hashPass(pass, stored.substring(0, colon)).equals(stored);
		}
		catch (Exception e)
		{
			Log.v(TAG + " checkPass", e.toString());
		}
		return false;
	}
	
	/**
	 * Only "Pass" changes, with a new salt, so the stored text differs after each change even for
	 * the same password.
	 */
	public void UpdatePassProfile(String new_pass)
	{
		try
		{
			JSONObject jo = ReadJson();
			if (jo == null)
				jo = new JSONObject();
			
			jo.put("Pass", hashPass(new_pass, null));
			
			SaveJson(jo.toString());
		}
		catch (Exception e)
		{
			Log.v(TAG + " SaveLogged", e.toString());
		}
	}
	
	/**
	 * Fills defaults for missing keys; Pass comes back as the stored "salt:hash" text. Returns
	 * null when ReadJson finds nothing.
	 */
	public ProfileLocal GetProfile()
	{
		ProfileLocal obj = null;
		
		try
		{
			JSONObject jo = ReadJson();
			if (jo != null)
			{
				obj = new ProfileLocal();
				obj.setFName(jo.optString("FName", ""));
				obj.setLName(jo.optString("LName", ""));
				obj.setUserName(jo.optString("User", ""));
				obj.setPassWord(jo.optString("Pass", ""));
				obj.setEmail(jo.optString("Email", ""));
				obj.setPhoneNumber(jo.optString("Phone", ""));
				obj.setLogged(jo.optBoolean("Logged", false));
				obj.setToken(jo.optString("Token", ""));
				obj.setPrivacy(jo.optInt("Privacy", Common.PROFILE_PRIVACY.NO_FNAME_LNAME));
				obj.setTimeCancel(jo.optInt("Cancel_Time", 0));
				obj.setTimeDriverLocation(jo.optInt("Driver_Loc_Time", 0));
			}
		}
		catch (Exception e)
		{
			Log.v(TAG + " GetProfile", e.toString());
		}
		
		return obj;
	}
	
	/**
	 * Only Logged and Token are reset; names, user and password stay, so isNull remains false
	 * after logging out.
	 */
	public void LoggOut()
	{
		try
		{
			JSONObject jo = ReadJson();
			if (jo == null)
				jo = new JSONObject();
			
			jo.put("Logged", false);
			jo.put("Token", "");
			
			SaveJson(jo.toString());
		}
		catch (Exception e)
		{
			Log.v(TAG + " LoggOut", e.toString());
		}
	}
	
	/**
	 * True when no profile can be read, including after a save of "{}".
	 */
	public static boolean isNull(Context context)
	{
		try
		{
			JsonProfile jsonLog = new JsonProfile(context);
			ProfileLocal obj = jsonLog.GetProfile();
			
			if (obj != null)
				return false;
		}
		catch (Exception e)
		{
			Log.v(TAG + " isNull", e.toString());
		}
		
		return true;
	}
	
	public static boolean isLogged(Context context)
	{
		try
		{
			JsonProfile jsonLog = new JsonProfile(context);
			ProfileLocal obj = jsonLog.GetProfile();
			
			if (obj != null)
				return obj.isLogged();
		}
		catch (Exception e)
		{
			Log.v(TAG + " isLogged", e.toString());
		}
		
		return false;
	}
	
	public static String getUser(Context context)
	{
		String user = "";
		try
		{
			JsonProfile jsonLog = new JsonProfile(context);
			ProfileLocal obj = jsonLog.GetProfile();
			
			if (obj != null)
				user = obj.getUserName();
		}
		catch (Exception e)
		{
			Log.v(TAG + " getUser", e.toString());
		}
		
		return user;
	}
	
	/**
	 * Returns the stored "salt:hash" form, meant as the second argument of checkPass.
	 */
	public static String getPass(Context context)
	{
		String pass = "";
		try
		{
			JsonProfile jsonLog = new JsonProfile(context);
			ProfileLocal obj = jsonLog.GetProfile();
			
			if (obj != null)
				pass = obj.getPassWord();
		}
		catch (Exception e)
		{
			Log.v(TAG + " getPass", e.toString());
		}
		
		return pass;
	}
	
	public static String getToken(Context context)
	{
		String token = "";
		try
		{
			JsonProfile jsonLog = new JsonProfile(context);
			ProfileLocal obj = jsonLog.GetProfile();
			
			if (obj != null)
				token = obj.getToken();
		}
		catch (Exception e)
		{
			Log.v(TAG + " getToken", e.toString());
		}
		
		return token;
	}
	
	/**
	 * Reads the raw JSON instead of GetProfile. A missing key and a stored 0 both give the default
	 * of 60.
	 */
	public static int getTimerCancelBook(Context context)
	{
		int time = 0;
		try
		{
			JsonProfile jsonProfile = new JsonProfile(context);
			JSONObject json = jsonProfile.ReadJson();
			if (json != null)
				time = json.optInt("Cancel_Time", 0);
		}
		catch (Exception e)
		{
			Log.v(TAG + " getTimerCancelBook", e.toString());
		}
		
		if (time == 0)
			time = 60;
		
		return time;
	}
	
	public static int getTimerDriverLocation(Context context)
	{
		int time = 0;
		try
		{
			JsonProfile jsonProfile = new JsonProfile(context);
			JSONObject json = jsonProfile.ReadJson();
			if (json != null)
				time = json.optInt("Driver_Loc_Time", 0);
		}
		catch (Exception e)
		{
			Log.v(TAG + " getTimerDriverLocation", e.toString());
		}
		
		// As with the cancel timer, a value of 0 is replaced by the shared default.
		if (time == 0)
			time = Common.TIMER_COUNTER_LOCATION_DRIVER;
		
		return time;
	}
}
