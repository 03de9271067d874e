/*
 * Checks whether the stored token is still accepted. It sends a GET to the check-token endpoint
 * and returns the reply's status flag as the task result. It shows no dialog and has no callback
 * of its own, so that Boolean is its only output.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.R;
import com.selvato.customer.http.IHttp;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.json.JsonProfile;

import org.json.JSONObject;

public class CheckTokenTask extends AsyncTask<Void, Boolean, Boolean> {

	private final String TAG = getClass().getSimpleName();
	private Context context;

	public CheckTokenTask(Context context) {
		this.context = context;
	}

	private String getUrl() {
		String param = "?token=" + JsonProfile.getToken(context);
		return IHttp.MAIN_URL_CHECK_TOKEN + param;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean status = false;
		try {
			String response = ParseHttp.ParseHttpGet(context, getUrl());
			// A connection or timeout text, a reply that is not JSON, a missing status key or any
			// exception all give false.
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

}
