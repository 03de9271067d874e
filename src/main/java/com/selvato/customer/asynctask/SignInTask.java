/*
 * Signs the customer in, then caches the login reply and the customer's bookings on the device.
 * doInBackground posts the username, the password and the stored push ID to the login URL. On a
 * true status it saves the profile, the vehicle list and the card-type list through the Json
 * helpers. It then fetches the booking list with the new token and replaces the SQLite trip data
 * with it. A wait dialog covers the whole sequence, and OnResult receives the login status and the
 * server message after the dialog closes.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.R;
import com.selvato.customer.dialog.JWaitDialog;
import com.selvato.customer.http.IHttp;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.json.JsonCustomer;
import com.selvato.customer.json.JsonGCM;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.obj.CardType;
import com.selvato.customer.obj.ProfileLocal;
import com.selvato.customer.obj.TripInfo;
import com.selvato.customer.obj.Vehicle;
import com.selvato.customer.sqlite.MySQLiteHelper;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SignInTask extends AsyncTask<Void, Boolean, Boolean> {

	private final String TAG = getClass().getSimpleName();

	private Context context = null;
	private JWaitDialog dialog = null;
	/**
	 * Created in the constructor and used only by doGetListBooking to clear and refill the trip
	 * data.
	 */
	private MySQLiteHelper db = null;

	private String user = "";
	private String pass = "";

	private String message = "";

	public SignInTask(Context context, String User, String Pass) {
		this.context = context;
		user = User;
		pass = Pass;

		this.db = new MySQLiteHelper(context);
	}

	private void UpdateProfile(String Email,
							   String FName,
							   String LName,
							   String PhoneNumber,
							   String Token,
							   int Setting_cancel_time,
							   int Setting_driver_reg_time)
	{
		try
		{
			//Create
			ProfileLocal profile = new ProfileLocal();

			profile.setEmail(Email);
			profile.setFName(FName);
			profile.setLName(LName);
			// Username and password come from the task's own fields, not from the server reply, so
			// the stored profile holds exactly what the user entered.
			profile.setPassWord(pass);
			profile.setUserName(user);
			profile.setPhoneNumber(PhoneNumber);
			profile.setLogged(true);
			profile.setToken(Token);
			profile.setTimeCancel(Setting_cancel_time);
			profile.setTimeDriverLocation(Setting_driver_reg_time);

			//Update
			JsonProfile jsonProfile = new JsonProfile(context);
			jsonProfile.UpdateProfile(profile);
		}
		catch(Exception e){Log.v(TAG+" UpdateProfile", e.toString());}
	}

	private void UpdateVehicles(ArrayList<Vehicle> array)
	{
		// A null list skips saving, but an empty list is still passed on.
		if(array != null)
		{
			try
			{
				JsonCustomer jsonCustomer = new JsonCustomer(context);
				jsonCustomer.UpdateVehicles(array);
			}
			catch(Exception e){Log.v(TAG+" UpdateVehicles", e.toString());}
		}
	}

	private void UpdateCardTypes(ArrayList<CardType> array)
	{
		if(array != null)
		{
			try
			{
				JsonCustomer jsonCustomer = new JsonCustomer(context);
				jsonCustomer.UpdateCardTypes(array);
			}
			catch(Exception e){Log.v(TAG+" UpdateVehicles", e.toString());}
		}
	}

	private List<NameValuePair> GetNameValue()
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		// Sends the push ID currently held by JsonGCM, which RegisterGCMTask stores after
		// registration.
		nameValuePairs.add(new BasicNameValuePair("device_token", JsonGCM.GetPushId(context)));
		nameValuePairs.add(new BasicNameValuePair("device_type", "Android"));

		return nameValuePairs;
	}

	private String getUrlListTrip(String token)
	{
		// The raw token is concatenated onto the constant with nothing added in between.
		return IHttp.MAIN_URL_LIST_BOOKING + token;
	}
	
	private void doGetListBooking(String token)
	{
		try {
			String response = ParseHttp.ParseHttpGet(context, getUrlListTrip(token));
			
			// A connection failure, a false status or a null data field returns before
			// dropAllTable, so the cached trips survive a failed fetch.
			if(response.equals(context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT)))
				return;
			else if(response.equals(context.getResources().getString(R.string.MSG_SERVER_TIMEOUT)))
                return;

			JSONObject jo = new JSONObject(response);
			boolean status = jo.optBoolean("status", false);

			if(status == false) return;
			if(jo.isNull("data")) return;

			//Remove all
			boolean drop = this.db.dropAllTable();
			Log.e(TAG, "drop: "+ drop);
			Log.e(TAG, "========================");

			ArrayList<TripInfo> arrayTrip = new ArrayList<>();

			JSONArray ja = jo.optJSONArray("data");
			JSONObject joData;

			for(int i = 0; i < ja.length(); i++)
			{
				joData = ja.optJSONObject(i);

				String puTime = joData.optString("pickup_time", "");
				String puadd = joData.optString("pickup_address", "");
				double pulat = joData.optDouble("pickup_lat", 0);
				double pulng = joData.optDouble("pickup_lng", 0);

				String doadd = joData.optString("destination_address", "");
				double dolat = joData.optDouble("destination_lat", 0);
				double dolng = joData.optDouble("destination_lng", 0);

				int driver_id = joData.optInt("driver_id", 0);
				int trip_status = joData.optInt("status", 0);
				int refNo = joData.optInt("id", 0);
				// created is read as a count of seconds, defaulting to 0, and Util turns it into a
				// date string.
				String client_time = Util.getDateFromSeconds(joData.optLong("created", 0));

				// Missing numbers default to 0 and missing strings to empty, so a partial item
				// still produces a TripInfo.
				TripInfo trip = new TripInfo(refNo, trip_status, client_time, driver_id, puTime, puadd, pulat, pulng, doadd, dolat, dolng);
				arrayTrip.add(trip);
			}

			//Save List
			boolean add = this.db.addTripInfo(arrayTrip);
			Log.e(TAG, "add: "+ add);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new JWaitDialog(context);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean status = false;

		try
		{
			String response = ParseHttp.ParseHttpPost(context, IHttp.MAIN_URL_LOGIN, GetNameValue());

			// On a connection failure, status stays false and the resource string itself becomes
			// the message.
			if(response.equals(context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT)))
			{
				message = context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT);
			}
			else if(response.equals(context.getResources().getString(R.string.MSG_SERVER_TIMEOUT)))
			{
				message = context.getResources().getString(R.string.MSG_SERVER_TIMEOUT);
			}
			else
			{
				JSONObject jo = new JSONObject(response);
				status = jo.optBoolean("status", false);

				// Only the first key present is used, in the order message, errors, error. The
				// message is set even when status is true.
				if(jo.has("message"))
					message = jo.optString("message" , "");
				else if(jo.has("errors"))
					message = jo.optString("errors" , "");
				else if(jo.has("error"))
					message = jo.optString("error" , "");

				// Everything below runs only after a successful login. A failure in any later step
				// goes to the outer catch, but status is already true, so OnResult still reports
				// success.
				if(status)
				{
					//GET PROFILE
					String email = "", fname = "", lname = "", phone = "", token = "";
					int cancel_time = 0;
					int driver_loc_time = 0;

					token = jo.optString("token", "");
					// With no default given, optString yields an empty string for a missing key.
					email = jo.optString("email");
					fname = jo.optString("first_name");
					lname = jo.optString("last_name");
					phone = jo.optString("phone_number");

					if(jo.has("settings"))
					{
						// Both times default to 0 when the settings object lacks the key.
						cancel_time = jo.optJSONObject("settings").optInt("reservation_cancel_time", 0);
						driver_loc_time = jo.optJSONObject("settings").optInt("driver_request_time", 0);
					}

					//Save
					UpdateProfile(email, fname, lname, phone, token, cancel_time, driver_loc_time);

					//GET Vehicles
					if(jo.has("vehicle"))
					{
						//Create
						ArrayList<Vehicle> arrVehs = new ArrayList<Vehicle>();

						JSONArray jaVehs = jo.optJSONArray("vehicle");
						JSONObject joVeh = null;

						// Each item becomes a Vehicle from its id (default 0) and type (default
						// empty).
						for(int i = 0; i < jaVehs.length(); i++)
						{
							joVeh =  jaVehs.optJSONObject(i);

							int vehID = joVeh.optInt("id" , 0);
							String vehType = joVeh.optString("type" , "");

							//New
							Vehicle vehicls = new Vehicle(vehID, vehType);
							arrVehs.add(vehicls);
						}

						//Save
						UpdateVehicles(arrVehs);
					}

					//GET Card types
					if(jo.has("card_type"))
					{
						ArrayList<CardType> array = new ArrayList<CardType>();

						JSONArray ja = jo.optJSONArray("card_type");
						JSONObject joVeh = null;

						// Card types are parsed the same way as vehicles, from id and type.
						for(int i = 0; i < ja.length(); i++)
						{
							joVeh =  ja.optJSONObject(i);

							int cardID = joVeh.optInt("id" , 0);
							String cardType = joVeh.optString("type" , "");

							//New
							CardType card = new CardType(cardID, cardType);
							array.add(card);
						}

						//Save
						UpdateCardTypes(array);
					}

					//GET List trip and store it locally
					doGetListBooking(token);
				}
			}
		}catch(Exception e){Log.v(TAG+" doInBackground", e.toString());}

		return status;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// dismiss the dialog
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();

		//call the interface on complete
		OnResult(result, message);
	}

	public abstract void OnResult(Boolean status,String message);
}
