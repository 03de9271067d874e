/*
 * Logs out. It shows a wait dialog with the text "Logging out..." and sends the stored token to
 * the logout endpoint by GET. The reply's status flag goes to the subclass's OnResult after the
 * dialog is dismissed. The token is read in doInBackground through getUrl.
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

import org.json.JSONObject;

public abstract class ClearTokenTask extends AsyncTask<Void, Boolean, Boolean> {

	private final String TAG = getClass().getSimpleName();
	private Context context;
	private JWaitDialog dialog;

	public ClearTokenTask(Context context) {
		this.context = context;
	}

	/**
	 * Receives false for a connection or timeout text, a reply that is not JSON, a missing or
	 * false status, or any exception.
	 */
	public abstract void OnResult(boolean status);

	private String getUrl() {
		String param = "?token=" + JsonProfile.getToken(context);
		return IHttp.MAIN_URL_LOG_OUT + param;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new JWaitDialog(context);
		dialog.setJMessage("Logging out...");
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean status = false;
		try {
			String response = ParseHttp.ParseHttpGet(context, getUrl());
			// The reply is matched against the resource texts before any JSON parsing, so those
			// texts never reach the parser.
			if (response.equals(context
					.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT)))
				status = false;
			else if (response.equals(context
					.getResources().getString(R.string.MSG_SERVER_TIMEOUT)))
				status = false;
			else {
				JSONObject jo = new JSONObject(response);
				status = jo.optBoolean("status", false);
			}
		} catch (Exception e) {
			Log.v(TAG + " doInBackground", e.toString());
		}
		return status;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if ((dialog != null) && dialog.isShowing())
			dialog.dismiss();
		OnResult(result);
	}

}
