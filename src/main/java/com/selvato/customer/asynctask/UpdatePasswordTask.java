/*
 * Sends a password change to the server on a background thread while a wait dialog covers the
 * screen. onPreExecute shows the dialog, doInBackground posts the old and new password to the
 * change-password URL with the stored token and reads a status flag and message from the reply,
 * and onPostExecute closes the dialog and hands both to the subclass's OnResult. The message field
 * is written on the worker thread and read later on the UI thread, so it is how connection errors
 * or server text reach the caller.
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

public abstract class UpdatePasswordTask  extends AsyncTask<Void, Boolean, Boolean>
{
	private final String TAG 		= this.getClass().getSimpleName();
	
	private String new_password 	= "";
	private String old_password 	= "";
	

	/**
	 * Stays empty when the reply has none of the checked keys or when an exception is thrown
	 * before it is set, so OnResult can receive false with "".
	 */
	private String message 			= "";
	

	private JWaitDialog dialog;	

	//internal
	
	private Context context;
	
	public UpdatePasswordTask(Context context,String old_password,String new_password)
	{		
		this.context 		= context;
		this.old_password 	= old_password;
		this.new_password 	= new_password;
	}


	private List<NameValuePair> GetNameValue()
	{			
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The server checks the old password before it takes the new one. The account is identified
		// by the token in the query string.
		nameValuePairs.add(new BasicNameValuePair("old_password",this.old_password));
		nameValuePairs.add(new BasicNameValuePair("password",this.new_password));
		return nameValuePairs;
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		this.dialog = new JWaitDialog(context);
		this.dialog.show();
	}
	@Override
	protected Boolean doInBackground(Void... params) 
	{	
		boolean status = false;
		
		try
		{
			String url = IHttp.MAIN_URL_CHANGE_PASS + "?token=" + JsonProfile.getToken(context);		
			String response = ParseHttp.ParseHttpPost(context,url, GetNameValue());		
			// ParseHttp reports a network failure by returning the same text as these string
			// resources, so matching them separates a failure from a JSON body; that text then
			// becomes the message shown to the user.
			if(response.equals(context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT)))
			{
				this.message = context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT);
			}
			else if(response.equals(context.getResources().getString(R.string.MSG_SERVER_TIMEOUT)))
			{
				this.message = context.getResources().getString(R.string.MSG_SERVER_TIMEOUT);
			}
			else
			{			
				JSONObject jo = new JSONObject(response);			
				// A missing or non-boolean status counts as failure.
				status = jo.optBoolean("status",false);						
				// Only the first key present is used, in the order message, errors, error; a reply
				// carrying both message and errors reports message.
				if(jo.has("message"))
				{
					message = jo.optString("message","");
				}	
				else if(jo.has("errors"))
				{
					message = jo.optString("errors","");	
				}
				else if(jo.has("error"))
				{
					message = jo.optString("error","");	
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception, such as a reply that is not JSON, leaves status false and message as
			// it was, and the caller still gets OnResult.
			Log.v(TAG + " doInBackground",ex.toString());
		}
		return status;
	}
	@Override
	protected void onPostExecute(Boolean result)
	{	
		if(this.dialog != null)
		{
			if(this.dialog.isShowing())
			{
				this.dialog.dismiss();
			}
		}
		OnResult(result,message);
	}
	
	public abstract void OnResult(Boolean result,String message);	
}
