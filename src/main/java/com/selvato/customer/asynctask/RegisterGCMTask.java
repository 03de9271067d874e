/*
 * Gets a push-messaging registration ID from Google Cloud Messaging in the background, using the
 * sender ID that the constructor reads from app resources. doInBackground calls register once and,
 * if the result is still empty, calls it one more time. It then hands the ID it ended with to
 * SavePushID, which stores it through JsonGCM only when it is non-empty. The same ID, possibly
 * empty, is the task's result.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.R;
import com.selvato.customer.json.JsonGCM;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class RegisterGCMTask  extends AsyncTask<Void, Void, String> {
	private final String TAG = getClass().getSimpleName();
	private GoogleCloudMessaging gcm = null;
	private Context context = null;
	private String senderID = "";
	
	public RegisterGCMTask(Context context)
	{ 
	  this.context = context;
	  gcm = GoogleCloudMessaging.getInstance(context);
	  senderID = context.getResources().getString(R.string.SENDER_ID);
	}
	private void SavePushID(String regid)
	{
		try
		{
			// An empty ID means both register attempts failed or returned nothing, so nothing is
			// written to storage.
			if(!regid.isEmpty())
			{
				JsonGCM jsonC2DM = new JsonGCM(context);
				jsonC2DM.SavePushId(regid);		 		 
			}			
		}catch(Exception e){ Log.v(TAG+" SavePushID",e.toString());}		
		
	}	
	@Override
	protected String doInBackground(Void... params) {
		String regid = "";
		try {
			Log.v(TAG+" senderID",senderID);
			// An exception here leaves regid empty, which triggers the single retry below.
			regid = gcm.register(senderID);
		}
		catch(Exception ex){Log.v(TAG,ex.toString());}
		
		// Retry once if the first registration returned nothing
		try
		{
			if(regid.isEmpty())
			{
				Log.v(TAG+" RegisterGCMTask","re-register");
				regid = gcm.register(senderID);
			}
		}catch (Exception ex) {Log.v(TAG,ex.toString());}
		
		//Save Push ID
		SavePushID(regid);
		// This is an empty string when both attempts fail, so callers must check for that case.
		return regid;
	}

}
