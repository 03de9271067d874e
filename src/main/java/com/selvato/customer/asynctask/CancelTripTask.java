/*
 * Cancels a booking. While a wait dialog shows, it posts the booking id and a reason to the
 * cancel-trip endpoint with the stored token, then parses the JSON reply. After the dialog closes,
 * the subclass's OnResult receives the status, a message and any cancellation fee.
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

public abstract class CancelTripTask extends AsyncTask<Void, Boolean, Boolean> {

	private final String TAG = getClass().getSimpleName();
	private Context context;
	private JWaitDialog dialog;
	private String reason = "";
	private int book_id = 0;
	private String message = "";
	/**
	 * Stays empty unless the reply succeeds and contains cancel_fee.
	 */
	private String cancel_fee = "";

	public CancelTripTask(Context context, int book_id, String reason) {
		this.context = context;
		this.book_id = book_id;
		this.reason = reason;
	}

	/**
	 * cancel_fee is an empty string when the reply had none or the call failed.
	 */
	public abstract void OnResult(Boolean result, String message, String cancel_fee);

	private List<NameValuePair> GetNameValue() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("book_id", String
				.valueOf(book_id)));
		nameValuePairs.add(new BasicNameValuePair("reason", reason));
		return nameValuePairs;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new JWaitDialog(context);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean status = false;
		try {			
			// The token is read on the background thread when the request is built.
			String url = IHttp.MAIN_URL_CANCEL_TRIP + "?token="
					+ JsonProfile.getToken(context);
			String response = ParseHttp.ParseHttpPost(context, url,
					GetNameValue());

			// A reply equal to the not-connected or timeout resource text becomes the message, and
			// status stays false.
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
					if (jo.has("cancel_fee")) {
						cancel_fee = jo.optString("cancel_fee", "");
						// Carriage returns and line feeds are removed wherever they appear, e.g.
						// "5.00\r\n" becomes "5.00".
						cancel_fee = cancel_fee.replace("\r", "").replace("\n", "");
					}
				}
			}
		} catch (Exception e) {
			// Here the message is left unchanged, so it stays empty when the failure came before
			// the reply was parsed.
			Log.v(TAG + " doInBackground", e.toString());
		}
		return status;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if ((dialog != null) && dialog.isShowing())
			dialog.dismiss();
		OnResult(result, message, cancel_fee);
	}

}
