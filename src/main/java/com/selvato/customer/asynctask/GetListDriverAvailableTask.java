/*
 * Loads available drivers. It posts an empty form to the driver-close endpoint with the stored
 * token and builds a DriverClose for each entry in the reply's data array. After the dialog
 * closes, the subclass's OnResult receives the status, the message and the list. When distance
 * estimation is on, each driver's distance in meters from the given position is computed and the
 * list is sorted with DriverClose.CompDistance. The setters must run before execute, since
 * onPreExecute reads the wait flag and doInBackground reads the distance flag.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.R;
import com.selvato.customer.dialog.JWaitDialog;
import com.selvato.customer.http.IHttp;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.obj.DriverClose;
import com.selvato.customer.utility.Estimate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetListDriverAvailableTask extends
		AsyncTask<Void, Boolean, Boolean> {

	private final String TAG = getClass().getSimpleName();
	private Context context;
	private JWaitDialog dialog;
	private String message = "";

	private double lat = 0;
	private double lng = 0;
	/**
	 * Stays null unless the reply succeeds with a data key, so OnResult can receive null as well
	 * as an empty list.
	 */
	private ArrayList<DriverClose> arrayDrivers = null;
	
	private boolean blnEstDistance = true;
	private boolean blnPromptWait = true;

	/**
	 * With no position given, distance estimation is off and every driver gets distance 0.
	 */
	public GetListDriverAvailableTask(Context _context) {
		context = _context;
		lat = 0;
		lng = 0;
		blnEstDistance = false;
	}
	
	/**
	 * Estimation is on here, but a driver still gets 0 when either position fails
	 * Estimate.isLatLngValid.
	 */
	public GetListDriverAvailableTask(Context _context, double lat, double lng) {
		context = _context;
		this.lat = lat;
		this.lng = lng;
		blnEstDistance = true;
	}

	public abstract void OnResult(Boolean result, String message,
			ArrayList<DriverClose> arrDrivers);

	/**
	 * The form is empty, so the token in the URL is all the request carries.
	 */
	private List<NameValuePair> GetNameValue() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		return nameValuePairs;
	}

	/**
	 * With the no-position constructor the reference point is 0, 0. Turning this on then leaves
	 * distances to how Estimate.isLatLngValid treats that point, and sorting still runs.
	 */
	public void setJEstDistance(boolean distance){
		blnEstDistance = distance;
	}

	public void setJPromptWait(boolean promptWait){
		blnPromptWait = promptWait;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new JWaitDialog(context);
		if(blnPromptWait){
			dialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean status = false;
		try {
			String response = ParseHttp.ParseHttpPost(context, getUrl(),
					GetNameValue());

			if (response.equals(context
					.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT)))
				message = context
						.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT);
			else if (response.equals(context
					.getResources().getString(R.string.MSG_SERVER_TIMEOUT)))
				message = context
						.getResources().getString(R.string.MSG_SERVER_TIMEOUT);
			else {
				JSONObject jo = new JSONObject(response);
				status = jo.optBoolean("status", false);
				// The first key present wins, in the order message, errors, error.
				if (jo.has("message"))
					message = jo.optString("message", "");
				else if (jo.has("errors"))
					message = jo.optString("errors", "");
				else if (jo.has("error"))
					message = jo.optString("error", "");

				if (status) {
					if (jo.has("data")) {
						// The reference position is checked once, before the loop, not once per
						// driver.
						boolean blnLatLng = Estimate.isLatLngValid(this.lat, this.lng);
						double driverLat = 0, driverLng = 0, distance = 0;
						arrayDrivers = new ArrayList<DriverClose>();
						JSONArray ja = jo.optJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject joData = ja.optJSONObject(i);
							// Missing fields default to 0 or empty text, so an incomplete entry
							// still adds a driver.
							int driverID = joData.optInt("DriverID", 0);
							int driverStatus = joData.optInt("DriverStatus", 0);
							int accountStatus = joData.optInt("AccountStatus", 0);
							String driverName = joData.optString("DriverName", "");
							String driverTell = joData.optString("DriverTell", "");
							String driverAvatar = joData.optString("DriverAvatar", "");
							driverLat = joData.optDouble("Lat", 0);
							driverLng = joData.optDouble("Lng", 0);

							// The distance is reset for each driver so a value never carries over
							// from the previous one.
							distance = 0;
							if(blnEstDistance && blnLatLng && Estimate.isLatLngValid(driverLat, driverLng)){
								distance = Estimate.GetDistanceMeters(this.lat, this.lng, driverLat, driverLng);
							}
							
							DriverClose driver = new DriverClose(driverID, driverStatus, accountStatus, driverName, driverTell, driverAvatar, driverLat, driverLng, distance);
							arrayDrivers.add(driver);
						}
						
						// Sorting runs only when estimation is on, so otherwise the list keeps the
						// order of the reply.
						if(arrayDrivers.size()>0 && blnEstDistance){
							// Sort drivers by distance
							Collections.sort(arrayDrivers, new DriverClose.CompDistance(false));
						}
					}
				}
			}
		} catch (Exception e) {
			// The result keeps whatever status, and whatever partly filled list, existed when the
			// exception was thrown.
			Log.v(TAG + " doInBackground", e.toString());
		}
		return status;
	}

	private String getUrl() {		
		return IHttp.MAIN_URL_DRIVER_CLOSE + "?token="
				+ JsonProfile.getToken(context);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if ((dialog != null) && dialog.isShowing())
			dialog.dismiss();
		// arrayDrivers may be null here when the reply failed or had no data key.
		OnResult(result, message, arrayDrivers);
	}

}
