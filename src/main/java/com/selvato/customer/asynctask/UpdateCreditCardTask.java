/*
 * Sends a credit card for the signed-in customer: its number, type ID, expiry month and year, and
 * security code go to the credit-card URL, authenticated by the stored token in the query string.
 * A wait dialog is shown while the request runs. doInBackground turns the reply into a status flag
 * and a single message. onPostExecute dismisses the dialog before passing both to the subclass
 * through OnResult.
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

public abstract class UpdateCreditCardTask extends AsyncTask<Void, Boolean, Boolean> {
	
	private final String TAG = getClass().getSimpleName();
	
	private Context context = null;
	private JWaitDialog dialog = null;
	
	private String number = "";
	private int type_id = 0;
	private String expire_month = "";
	private String expire_year = "";
	private String ccv = "";
	
	private String message = "";
	
	public UpdateCreditCardTask(Context context, 
								String number,
								int type_id,
								String expire_month,
								String expire_year,
								String ccv)
	{
		this.context = context;
			
		this.number = number;
		this.type_id = type_id;
		this.expire_month = expire_month;
		this.expire_year = expire_year;	
		this.ccv = ccv;
	}
	
	private List<NameValuePair> GetNameValue()
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			 
	 	 
		nameValuePairs.add(new BasicNameValuePair("number", number));
	 	// The type ID is sent as its decimal string under the key type.
	 	nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(type_id)));
	 	nameValuePairs.add(new BasicNameValuePair("expire_month", expire_month));
	 	nameValuePairs.add(new BasicNameValuePair("expire_year", expire_year));
	 	// The value held in ccv is sent under the key cvv.
	 	nameValuePairs.add(new BasicNameValuePair("cvv", ccv));
	 	 
	 	return nameValuePairs;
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
			// The token travels in the query string while the card fields go in the POST body.
			String url = IHttp.MAIN_URL_CREDIT_CARD + "?token="+JsonProfile.getToken(context);			
			String response = ParseHttp.ParseHttpPost(context, url, GetNameValue());		 
		  
		 	// On a connection failure, status stays false and the resource string becomes the
		 	// message.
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
			 
				// Only the first key present is used, in the order message, errors, error,
				// whatever the status.
				if(jo.has("message"))
					 message = jo.optString("message" , "");
				 else if(jo.has("errors"))
					 message = jo.optString("errors" , "");
				 else if(jo.has("error"))
					 message = jo.optString("error" , "");					
			}
		}catch(Exception e){Log.v(TAG+" doInBackground", e.toString());}
		
		// This is false when the server says so, when the reply is not JSON, or on a connection
		// failure.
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
	
	/**
	 * Runs on the UI thread after the dialog has closed.
	 */
	public abstract void OnResult(Boolean status, String message);	 
}
