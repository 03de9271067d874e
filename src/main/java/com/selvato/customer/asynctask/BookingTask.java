/*
 * Books a trip and reports the outcome. While a wait dialog shows, it posts the pickup and
 * destination places, pickup time and vehicle type ID to the booking endpoint with the stored
 * token, then reads the JSON reply. On success with a data object, the returned trip is saved to
 * the local SQLite store and the message becomes a formatted confirmation carrying the trip's id.
 * onPreExecute builds the URL that doInBackground then uses. onPostExecute closes the dialog and
 * passes status and message to the subclass's OnResult.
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
import com.selvato.customer.obj.Place;
import com.selvato.customer.obj.TripInfo;
import com.selvato.customer.sqlite.MySQLiteHelper;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class BookingTask extends AsyncTask<Void, Boolean, Boolean> {

	private final String TAG = getClass().getSimpleName();
	private Context context;
	private JWaitDialog dialog;
	private Place pickPlace = null;
	private Place destPlace = null;
	private String pickup_time = "";
	private String message = "";
	private String URL = "";
	/**
	 * Sent as vehicle_type_id; it is 0 unless the constructor passes another value.
	 */
	private int vehID = 0;

	public BookingTask(Context context, String pickup_time, Place _pickPlace,
			Place _destPlace, int vehID) {
		this.context = context;
		pickPlace = _pickPlace;
		destPlace = _destPlace;
		this.pickup_time = pickup_time;
		this.vehID = vehID;
	}

	/**
	 * Runs on the UI thread with the server's status and a text: the server's message, a
	 * connection or timeout text, or the booking confirmation.
	 */
	public abstract void OnResult(Boolean result, String message);

	/**
	 * A database failure is only logged, so the task can still report a successful booking that
	 * was not stored locally.
	 */
	private void addNewTrip(TripInfo tripInfo) {
		if (tripInfo != null) {
			try {
				MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
				mySQLiteHelper.addTripInfo(tripInfo);
			} catch (Exception e) {
				Log.v(TAG + " addNewTrip", e.toString());
			}
		}
	}

	private List<NameValuePair> GetNameValue() {
		// A missing place is replaced by a new empty Place, so the form is still built from that
		// object's default address and coordinates.
		if (pickPlace == null)
			pickPlace = new Place();
		if (destPlace == null)
			destPlace = new Place();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pickup_time", pickup_time));
		// Addresses go through Util.UrlEncode before being added, while coordinates are sent as
		// String.valueOf text, e.g. 10.5 becomes "10.5".
		nameValuePairs.add(new BasicNameValuePair("pickup_address", Util
				.UrlEncode(pickPlace.getAddress())));
		nameValuePairs.add(new BasicNameValuePair("pickup_lat", String
				.valueOf(pickPlace.getLat())));
		nameValuePairs.add(new BasicNameValuePair("pickup_lng", String
				.valueOf(pickPlace.getLng())));
		nameValuePairs.add(new BasicNameValuePair("destination_address", Util
				.UrlEncode(destPlace.getAddress())));
		nameValuePairs.add(new BasicNameValuePair("destination_lat", String
				.valueOf(destPlace.getLat())));
		nameValuePairs.add(new BasicNameValuePair("destination_lng", String
				.valueOf(destPlace.getLng())));
		nameValuePairs.add(new BasicNameValuePair("fleet_taxi", "test"));
		nameValuePairs.add(new BasicNameValuePair("payment", "test"));
		nameValuePairs.add(new BasicNameValuePair("vehicle_type_id", String.valueOf(vehID)));
		nameValuePairs.add(new BasicNameValuePair("os", Util.getAppOS()));
		nameValuePairs.add(new BasicNameValuePair("version", Util
				.getAppVersion(context)));
		return nameValuePairs;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new JWaitDialog(context);
		dialog.show();
		// The token is read once here on the UI thread, before the background work starts.
		URL = IHttp.MAIN_URL_BOOKING + "?token="
				+ JsonProfile.getToken(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean status = false;
		try {
			String response = ParseHttp.ParseHttpPost(context, URL,
					GetNameValue());
			// A reply equal to the not-connected or timeout resource text counts as a transport
			// failure: that text becomes the message and status stays false.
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
				// The message comes from the first key present, checked in the order message,
				// errors, error, even if its value is empty.
				if (jo.has("message"))
					message = jo.optString("message", "");
				else if (jo.has("errors"))
					message = jo.optString("errors", "");
				else if (jo.has("error"))
					message = jo.optString("error", "");
				if (status) {
					// If the reply has no data key, the task still reports success, with the
					// server's message and nothing stored.
					if (jo.has("data")) {
						JSONObject joData = jo.optJSONObject("data");
						String puTime = joData.optString("pickup_time", "");
						String puadd = joData
								.optString("pickup_address", "");
						double pulat = joData.optDouble("pickup_lat", 0);
						double pulng = joData.optDouble("pickup_lng", 0);
						String doadd = joData.optString("destination_address",
								"");
						double dolat = joData.optDouble("destination_lat", 0);
						double dolng = joData.optDouble("destination_lng", 0);
						int trip_status = joData.optInt("status", 0);
						// Missing numeric fields default to 0, so a reply without an id stores
						// trip 0 and shows 0 in the confirmation.
						int refNo = joData.optInt("id", 0);
						// The client time is taken from the device clock at the moment the reply
						// is handled.
						String client_time = Util
								.GetDateNow();

						TripInfo trip = new TripInfo(refNo, trip_status,
								client_time, 0, puTime, puadd, pulat, pulng,
								doadd, dolat, dolng);
						addNewTrip(trip);
						// The confirmation resource is used as a format string with refNo as its
						// only argument, and it replaces any server message read above.
						message = String.format(context
								.getResources().getString(
										R.string.MSG_BOOK_A_CAB), refNo);
					}
				}
			}
		} catch (Exception e) {
			Log.v(TAG + " doInBackground", e.toString());
			// Any exception reports the not-connected text, including a reply that is not valid
			// JSON. The returned status keeps whatever value it had reached when the exception was
			// thrown.
			message = context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT);
		}
		return status;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is dismissed only if it is still showing, so OnResult runs even when the
		// dialog was already closed.
		if ((dialog != null) && dialog.isShowing())
			dialog.dismiss();
		OnResult(result, message);
	}

}
