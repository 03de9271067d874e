/*
 * Registers a new customer account: it posts the username, password, email, names and phone number
 * to the register URL while a wait dialog is shown. On a false status, the server's per-field
 * errors object is flattened into one message with a line per field that has errors. On success
 * the message stays empty. OnResult receives the status and that message after the dialog is
 * dismissed; unlike sign-in, nothing is saved on the device.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.R;
import com.selvato.customer.dialog.JWaitDialog;
import com.selvato.customer.http.IHttp;
import com.selvato.customer.http.ParseHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class SignUpTask extends AsyncTask<Void, Boolean, Boolean> {
	private final String TAG = getClass().getSimpleName();
	
	private Context context = null;
	private JWaitDialog dialog = null;
	
	private String user = "";
	private String pass = "";
	private String fname = "";
	private String lname = "";
	private String email = "";
	private String phone = "";
	
	private String message = "";	
		
	public SignUpTask(Context context, String User, String Pass, String Email, String Fname, String Lname, String Phone)
	{
		this.context = context;
		user = User;
		pass = Pass;
		fname = Fname;
		lname = Lname;
		email = Email;
		phone = Phone;
	}
	
	private List<NameValuePair> GetNameValue()
	{
		// The initial capacity matches the six fields added below.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);			 		 	
		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));	
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("first_name", fname));
		nameValuePairs.add(new BasicNameValuePair("last_name", lname));
		nameValuePairs.add(new BasicNameValuePair("phone_number", phone));
		 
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
			String response = ParseHttp.ParseHttpPost(context, IHttp.MAIN_URL_REGISTER, GetNameValue());		 
		  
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
				
				// On success no message is read, so OnResult gets an empty string.
				if(status == false)
				{
					if(jo.has("errors"))
						{
							// Collect the first error message of each field, one per line
							StringBuilder sb = new StringBuilder();
							// errors is read as an object whose keys are field names and whose
							// values are arrays of messages; only the first message of each array
							// is used.
							JSONObject joER = jo.optJSONObject("errors");
							
							// Fields are checked in a fixed order, and each one found adds a line
							// ending in a newline. For example, errors for email and password give
							// "<email msg>\n<password msg>\n", with a trailing newline after the
							// last line as well.
							if(joER.has("first_name"))
							{
								sb.append(joER.optJSONArray("first_name").optString(0));
								sb.append("\n");
							}
							if(joER.has("last_name"))
							{
								sb.append(joER.optJSONArray("last_name").optString(0));
								sb.append("\n");
							}
							if(joER.has("email"))
							{
								sb.append(joER.optJSONArray("email").optString(0));
								sb.append("\n");
							}
							if(joER.has("username"))
							{
								sb.append(joER.optJSONArray("username").optString(0));
								sb.append("\n");
							}
							if(joER.has("password"))
							{
								sb.append(joER.optJSONArray("password").optString(0));
								sb.append("\n");
							}
							if(joER.has("phone_number"))
							{
								sb.append(joER.optJSONArray("phone_number").optString(0));
								sb.append("\n");
							}
							 
							// If errors holds none of the six fields checked, the message becomes
							// an empty string.
							message = sb.toString();								
						}	 		 	
				}				
			}
		}catch(Exception e){Log.v(TAG+" doInBackground", e.toString());}
		
		// This is false unless the server reply parsed as JSON with a true status.
		return status;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// dismiss the dialog
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
		
		//call the interface on complete
		OnResult(result,message);
	}
	
	public abstract void OnResult(Boolean status,String message);
}
