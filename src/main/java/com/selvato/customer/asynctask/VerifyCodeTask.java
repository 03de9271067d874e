/*
 * Checks a verification code with the server on a background thread behind a wait dialog. The code
 * is sent as a query parameter in a GET request, the reply's status and message are read in
 * doInBackground, and onPostExecute closes the dialog and passes both to the subclass's OnResult.
 * No token is attached, unlike the profile and password tasks.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.R;
import com.selvato.customer.dialog.JWaitDialog;
import com.selvato.customer.http.IHttp;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.utility.Util;

import org.json.JSONObject;

public abstract class VerifyCodeTask  extends AsyncTask<Void, Boolean, Boolean>
{
	private final String TAG 		= this.getClass().getSimpleName();
	
	private String code 			= "";
	

	private String message 			= "";
	

	private JWaitDialog dialog;	

	//internal
	
	private Context context;
	
	public VerifyCodeTask(Context context,String code)
	{		
		this.context 	= context;
		this.code 		= code;
	}


	/**
	 * Encoding keeps characters such as a space or ampersand in the code from breaking the query
	 * string.
	 */
	private String getUrl()
	{		
		// The code is URL-encoded into the query string.
		String params = "?code="+Util.UrlEncode(this.code);
			
		return IHttp.MAIN_URL_VERIFY_CODE+params;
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
			String response = ParseHttp.ParseHttpGet(context,getUrl());		
			// Equal to a resource string means a connection failure or timeout, reported as the
			// message without JSON parsing.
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
				status = jo.optBoolean("status",false);				
				// Here errors is checked before message and the error key is not read, so a reply
				// with both errors and message reports errors.
				if(jo.has("errors"))
				{
					message = jo.optString("errors","");	
				}	
				else if(jo.has("message"))
				{
					message = jo.optString("message","");
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception leaves status false; the dialog is still closed and OnResult still
			// called.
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
