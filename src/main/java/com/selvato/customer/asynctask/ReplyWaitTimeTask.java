/*
 * Posts a yes/no reply and a reason for one booking to the server's reply-wait-time endpoint, and
 * shows a wait dialog while the request runs. The constructor captures the booking ID, the reply
 * and the reason. doInBackground then posts them to a URL that carries the stored token, and reads
 * a status flag and a message from the reply. onPostExecute closes the dialog and passes the
 * connection-error flag, the status and the message to the subclass through OnResult.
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

public abstract  class ReplyWaitTimeTask extends AsyncTask<Void, Boolean, Boolean> {
	
	private final String TAG = getClass().getSimpleName();
	private Context context = null;
	private JWaitDialog dialog = null;
	
	private String reason = "";
	private boolean reply = false;
	private int book_id = 0;
	
	private String message = "";
	private boolean blnErrorConnect = false;
	
	public ReplyWaitTimeTask(Context context, int book_id, boolean reply, String reason)
	{
		this.context = context;	
		this.reply = reply;		
		this.reason = reason;
		this.book_id = book_id;
	}
	
	/**
	 * Token and book_id go in the query string and the body carries only reply and reason; for
	 * example, book_id 42 gives MAIN_URL_REPLY_WAIT_TIME + "?token=<token>&book_id=42".
	 */
	private String getUrl()
	{
		String token = "?token="+JsonProfile.getToken(context);		
		String book_id = "&book_id="+this.book_id;
		
		return IHttp.MAIN_URL_REPLY_WAIT_TIME + token + book_id;
	}
	
	private List<NameValuePair> GetNameValue()
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			 
	 	 // The boolean is sent as "1" for true and "0" for false.
	 	 nameValuePairs.add(new BasicNameValuePair("reply", reply? "1":"0"));	 	
	 	 nameValuePairs.add(new BasicNameValuePair("reason", reason));
		 
	 	Log.v(TAG, ""+reply);
	 	 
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
			String response = ParseHttp.ParseHttpPost(context, getUrl(), GetNameValue());
		 
		 	// A response equal to either resource string is treated as a connection failure, not
		 	// as JSON. Both cases set blnErrorConnect so OnResult can tell a network problem from
		 	// a refusal by the server.
		 	if(response.equals(context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT)))
			{				
				message = context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT);
				blnErrorConnect = true;				
			}
		 	else if(response.equals(context.getResources().getString(R.string.MSG_SERVER_TIMEOUT)))
			{
				message = context.getResources().getString(R.string.MSG_SERVER_TIMEOUT);
				blnErrorConnect = true;
			}	
		 	else
			{
				JSONObject jo = new JSONObject(response);
				status = jo.optBoolean("status", false);
				 
				// When both keys are present, errors is used before message.
				if(jo.has("errors"))
					 message = jo.optString("errors" , "");
				 else if(jo.has("message"))
					 message = jo.optString("message" , "");					
			}
		}catch(Exception e){Log.v(TAG+" doInBackground", e.toString());}
		
		// This stays false on a connection failure or when parsing throws; message keeps whatever
		// was set before the failure.
		return status;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		// dismiss the dialog
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
		
		//call the interface on complete
		OnResult(blnErrorConnect,result, message);		
	}
	
	/**
	 * Runs on the UI thread after the dialog has been dismissed.
	 */
	public abstract void OnResult(Boolean blnErrorConnect,Boolean status, String message);
}
