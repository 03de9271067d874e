/*
 * Saves the user's first name, last name, phone number and name-visibility choice to the server on
 * a background thread behind a wait dialog. onPreExecute shows the dialog, doInBackground turns
 * the privacy setting into two flags, posts all fields to the edit-profile URL with the stored
 * token and reads status and message from the reply, and onPostExecute closes the dialog and calls
 * the subclass's OnResult. The message field is set on the worker thread and read on the UI thread
 * after the task ends.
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
import com.selvato.customer.utility.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class UpdateProfileTask  extends AsyncTask<Void, Boolean, Boolean>
{
	private final String TAG 		= this.getClass().getSimpleName();
	
	private String fname 			= "";
	private String lname 			= "";
	private String phone		 	= "";
	/**
	 * Only this field's value decides the show_first and show_last flags; the constructor always
	 * overwrites it.
	 */
	private int privacy 			= Common.PROFILE_PRIVACY.NO_FNAME_LNAME;

	private String message 			= "";
	

	private JWaitDialog dialog;	

	//internal
	
	private Context context;
	
	public UpdateProfileTask(Context context,String fname,String lname,String phone,int privacy)
	{		
		this.context 	= context;
		this.fname 		= fname;
		this.lname 		= lname;
		this.phone		= phone;
		this.privacy 	= privacy;
	}


	/**
	 * Maps privacy to two flags: FNAME_LNAME sets both to 1, ONLY_FNAME sets only show_first,
	 * ONLY_LNAME sets only show_last, and any other value, such as NO_FNAME_LNAME, sends 0 and 0.
	 */
	private List<NameValuePair> GetNameValue()
	{		
		
		int show_first 	= 0;
		int show_last 	= 0;
		if(this.privacy == Common.PROFILE_PRIVACY.ONLY_FNAME || this.privacy == Common.PROFILE_PRIVACY.FNAME_LNAME)
		{
			show_first = 1;
		}
		if(this.privacy == Common.PROFILE_PRIVACY.ONLY_LNAME || this.privacy == Common.PROFILE_PRIVACY.FNAME_LNAME)
		{
			show_last = 1;
		}
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("first_name",this.fname));
		nameValuePairs.add(new BasicNameValuePair("last_name",this.lname));
		nameValuePairs.add(new BasicNameValuePair("phone_number",this.phone));
		// The flags go to the server as the strings "0" or "1".
		nameValuePairs.add(new BasicNameValuePair("show_first",String.valueOf(show_first)));
		nameValuePairs.add(new BasicNameValuePair("show_last",String.valueOf(show_last)));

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
			String url = IHttp.MAIN_URL_EDIT_PROFILE + "?token=" + JsonProfile.getToken(context);		
			String response = ParseHttp.ParseHttpPost(context,url, GetNameValue());		
			// A match with these resource strings means ParseHttp could not reach the server or
			// timed out, so the body is not parsed as JSON.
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
				// The first key present wins, checked as message, then errors, then error.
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
			// Parse or network exceptions leave status false; OnResult still runs with whatever
			// message was set.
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
