/*
 * Caches a Support record (city, country, country ISO and a flag) as JSON in its own private
 * preferences file. SaveSupport writes it whole, ClearJson removes it, and GetSupport reads it
 * back without ever returning null. The static getters build a new instance per call.
 * getCountryISO falls back to the phone network when no ISO is cached.
 */
package com.selvato.customer.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selvato.customer.obj.Support;

import org.json.JSONObject;

public class JsonSupport {

	private static final String TAG = JsonSupport.class.getSimpleName();
	
	private Context context = null;
	
	public JsonSupport(Context context)
	{
		this.context = context;
	}
	
	private JSONObject ReadJson()
	{
		JSONObject jo = null;
		try
		{
			SharedPreferences sp = context.getSharedPreferences("taxilimousine.support", Context.MODE_PRIVATE);
			
			// The default is "" rather than null, so isEmpty stands in for a null check; "{}" is
			// still treated as absent.
			String json = sp.getString("json.support", "");
			if (!json.isEmpty())
				if (json.length() > 2)
					jo = new JSONObject(json);
		}
		catch (Exception e)
		{
			Log.v(TAG + " ReadJson", e.toString());
		}
		
		return jo;
	}
	
	private void SaveJson(String json)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences("taxilimousine.support", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			
			edit.putString("json.support", json);
			
			edit.commit();
		}
		catch (Exception e)
		{
			Log.v(TAG + " SaveJson", e.toString());
		}
	}
	
	/**
	 * Replaces the stored record entirely; a null obj leaves it unchanged.
	 */
	public void SaveSupport(Support obj)
	{
		if (obj != null)
		{
			try
			{
				JSONObject jo = new JSONObject();
				jo.put("City", obj.getCity());
				jo.put("Country", obj.getCountry());
				jo.put("CountryISO", obj.getCountryISO());
				jo.put("Support", obj.isSupport());
				
				SaveJson(jo.toString());
			}
			catch (Exception e)
			{
				Log.v(TAG + " SaveSupport", e.toString());
			}
		}
	}
	
	/**
	 * After this call GetSupport returns a blank Support and isSupport is false.
	 */
	public void ClearJson()
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences("taxilimousine.support", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			
			edit.remove("json.support");
			edit.commit();
		}
		catch (Exception e)
		{
			Log.v(TAG + " ClearJson", e.toString());
		}
	}
	
	/**
	 * getString and getBoolean throw on a missing key, and the catch keeps the fields set so far.
	 * For example, a record with no "Country" returns its city, while country, ISO and the flag
	 * keep Support's defaults.
	 */
	public Support GetSupport()
	{
		Support obj = null;
		try
		{
			JSONObject jo = ReadJson();
			if (jo != null)
			{
				obj = new Support();
				obj.setCity(jo.getString("City"));
				obj.setCountry(jo.getString("Country"));
				obj.setCountryISO(jo.getString("CountryISO"));
				obj.setSupport(jo.getBoolean("Support"));
			}
		}
		catch (Exception e)
		{
			Log.v(TAG + " GetSupport", e.toString());
		}
		
		// Guarantees a non-null result, with "" strings and false when nothing usable is cached.
		if (obj == null)
			obj = new Support();
		
		return obj;
	}
	
	public static String getCity(Context context)
	{
		String city = "";
		try
		{
			JsonSupport jsonSupport = new JsonSupport(context);
			Support obj = jsonSupport.GetSupport();
			if (obj != null)
				city = obj.getCity();
		}
		catch (Exception e)
		{
			Log.v(TAG + " GetCity", e.toString());
		}
		
		return city;
	}
	
	public static String getCountry(Context context)
	{
		String country = "";
		try
		{
			JsonSupport jsonSupport = new JsonSupport(context);
			Support obj = jsonSupport.GetSupport();
			if (obj != null)
				country = obj.getCountry();
		}
		catch (Exception e)
		{
			Log.v(TAG + " getCountry", e.toString());
		}
		
		return country;
	}
	
	public static String getCountryISO(Context context)
	{
		String iso = "";
		try
		{
			JsonSupport jsonSupport = new JsonSupport(context);
			Support obj = jsonSupport.GetSupport();
			if (obj != null)
				iso = obj.getCountryISO();
			
			// An empty cached ISO falls back to the current network's country code, which
			// TelephonyManager may itself report as empty.
			if (iso.isEmpty())
			{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				iso = tm.getNetworkCountryIso();
			}
		}
		catch (Exception e)
		{
			Log.v(TAG + " getCountryISO", e.toString());
		}
		
		return iso;
	}
	
	public static boolean isSupport(Context context)
	{
		boolean support = false;
		try
		{
			JsonSupport jsonSupport = new JsonSupport(context);
			Support obj = jsonSupport.GetSupport();
			if (obj != null)
				support = obj.isSupport();
		}
		catch (Exception e)
		{
			Log.v(TAG + " isSupport", e.toString());
		}
		
		return support;
	}
}
