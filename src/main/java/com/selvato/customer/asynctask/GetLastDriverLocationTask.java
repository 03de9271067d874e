/*
 * Fetches a driver's latest position. It posts the driver id to the last-driver-location endpoint
 * with the stored token, optionally behind a wait dialog, and reads lat, lng and driver_status
 * from the reply. After the dialog closes, OnResult receives the status, the message and those
 * three values. When the reply is not successful, those values keep their defaults of 0, 0 and -1.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class GetLastDriverLocationTask extends
		AsyncTask<Void, Boolean, Boolean> {

	private final String TAG = getClass().getSimpleName();
	private Context context;
	private JWaitDialog dialog;
	private int driver_id = 0;
	private String message = "";
	/**
	 * onPreExecute reads this to decide whether the dialog is shown.
	 */
	private boolean bln_wait = true;

	private double lat = 0;
	private double lng = 0;
	/**
	 * -1 stands for a status that the reply did not provide.
	 */
	private int driver_status = -1;

	public GetLastDriverLocationTask(Context context, int driver_id) {
		this.context = context;
		this.driver_id = driver_id;
	}

	public abstract void OnResult(Boolean result, String message, double lat,
			double lng, int driver_status);

	private List<NameValuePair> GetNameValue() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("driver_id", String
				.valueOf(driver_id)));
		return nameValuePairs;
	}

	/**
	 * Takes effect only if called before execute, because onPreExecute reads the flag.
	 */
	public void setJWait(boolean flag) {
		bln_wait = flag;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new JWaitDialog(context);
		// The dialog is created either way. When it is not shown, isShowing is false and
		// onPostExecute skips the dismissal.
		if (bln_wait)
			dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean status = false;
		try {
			String url = IHttp.MAIN_URL_LAST_DRIVER_LOCATION
					+ "?token=" + JsonProfile.getToken(context);
			String response = ParseHttp.ParseHttpPost(context, url,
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
					lat = jo.optDouble("lat", 0);
					lng = jo.optDouble("lng", 0);
					// When all three fields are missing, their defaults match and the success is
					// turned into failure. A reply with any one of them stays successful.
					driver_status = jo.optInt("driver_status", -1);
					// No usable location data returned
					if ((lat == 0) && (lng == 0) && (driver_status == -1))
						status = false;
				}
			}
		} catch (Exception e) {
			// Here the message is left unchanged. Coordinates keep any values already read.
			Log.v(TAG + " doInBackground", e.toString());
		}
		return status;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if ((dialog != null) && dialog.isShowing())
			dialog.dismiss();
		OnResult(result, message, lat, lng, driver_status);
	}

}
