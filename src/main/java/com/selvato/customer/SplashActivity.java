/*
 * Routes the app at startup. onCreate reads the location once. Each onResume checks Google Play
 * services, then after a 500 ms delay checks network and GPS and starts InitStart, which ensures a
 * push id, looks up the address and checks the stored profile and token in the background. The
 * resulting tag picks StartUpActivity, SignInActivity or MainActivity through OpenForm, and an
 * empty tag just finishes. doFinish cancels any running chain before closing.
 */
package com.selvato.customer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.selvato.customer.asynctask.CheckTokenTask;
import com.selvato.customer.asynctask.MyAddressTask;
import com.selvato.customer.asynctask.RegisterGCMTask;
import com.selvato.customer.dialog.JAlertDialog;
import com.selvato.customer.gps.GPSTracker;
import com.selvato.customer.json.JsonGCM;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.utility.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SplashActivity extends Activity
{
	protected final String TAG = getClass().getSimpleName();
	private InitStart startTask = null;
	private final int TIME_DELAY = 500;
	/**
	 * The request code handed to the Play services error dialog.
	 */
	private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private Location location = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_layout);	

		init();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The check runs on every resume, so coming back from a settings screen or the Play
		// services dialog checks everything again.
		if(validPlayServices())
			Delay();
		else
			Util.JAlert(this, getResources().getString(R.string.MSG_NO_VALID_GPLAY));
	}
		
	private void init()
	{		
		GPSTracker gpsTracker = new GPSTracker(this);
		// The location is read only here. MyAddressTask later uses this same value, whatever the
		// tracker returned.
		this.location = gpsTracker.getLocation();
	}
	
	private void Delay()
	{
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // Back within the delay has finished the splash: nothing more starts.
                if (!isFinishing())
                    doStart();
            }
        }, TIME_DELAY);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void doStart()
	{
		try 
		{
			// The network is checked before GPS, and only one alert is shown per pass. The chain
			// starts only when both are on.
			if (!Util.isOnline(this))
				ShowWifiAlert();
			else if (!Util.isOnGPS(this))
				ShowGPSAlert();
			else if (startTask == null)
			{
				// Coming back while the chain runs starts no second one.
				startTask = new InitStart(this);
				
				if(Util.isApiForAsynTask())
					startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					startTask.execute();
			}
		} 
		catch (Exception e)
		{
			// Any exception while starting closes the splash rather than leaving it stuck.
			finish();
		}		
	}
	
	private void OpenForm(String tag)
	{
		// A tag other than these three starts nothing and leaves the splash open.
		if(tag.equals("NOT_REGISTER"))
		{
			startActivity(new Intent(SplashActivity.this, StartUpActivity.class));
			doFinish();
		}
		else if(tag.equals("NOT_LOGIN"))
		{
			startActivity(new Intent(SplashActivity.this, SignInActivity.class));
			doFinish();
		}
		else if(tag.equals("NORMAL"))
		{
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			doFinish();
		}
	}
		
	@SuppressWarnings("deprecation")
	private void ShowWifiAlert()
	{
		JAlertDialog jdialog = new JAlertDialog(SplashActivity.this,
				getResources().getString(R.string.MSG_NETWORK_NOT_ENABLE),
				JAlertDialog.TYPE_JALERT.CANCEL_OK) {
			@Override
			public void OnJOkClick(JAlertDialog jAlertDialog) {
				// After the user returns from wifi settings, onResume runs the checks again.
				startActivity(new Intent(
						Settings.ACTION_WIFI_SETTINGS));
				jAlertDialog.dismiss();
			}

			@Override
			public void OnJCloseClick(JAlertDialog jAlertDialog) {
			}

			@Override
			public void OnJCancelClick(JAlertDialog jAlertDialog) {
				jAlertDialog.dismiss();
				doFinish();
			}
		};

		jdialog.setJCancelable(false);
		jdialog.setJTitle(getResources().getString(R.string.MSG_TITLE_NETWORK_NOT_ENABLE));
		jdialog.show();
	}
	
	@SuppressWarnings("deprecation")
	private void ShowGPSAlert()
	{
		JAlertDialog jdialog = new JAlertDialog(SplashActivity.this, 
				getResources().getString(R.string.MSG_GPS_NOT_ENABLE), 
				JAlertDialog.TYPE_JALERT.CANCEL_OK)
		{				
			@Override
			public void OnJOkClick(JAlertDialog jAlertDialog) 
			{
				// Returning from location settings triggers onResume, which checks GPS again.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				jAlertDialog.dismiss();
			}
			
			@Override
			public void OnJCloseClick(JAlertDialog jAlertDialog) {}
			
			@Override
			public void OnJCancelClick(JAlertDialog jAlertDialog) 
			{
				jAlertDialog.dismiss();
				doFinish();
			}
		};
		
		jdialog.setJCancelable(false);
		jdialog.setJTitle(getResources().getString(R.string.MSG_TITLE_GPS_NOT_ENABLE));
		jdialog.show();
	}
	
	private boolean validPlayServices()
	{
		// Returns false both when services are unavailable and when the check throws. The activity
		// finishes unless the user can resolve it from the error dialog; onResume checks again.
		boolean available = false;
		try
		{
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (resultCode != ConnectionResult.SUCCESS)
			{
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				{
				    GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
				else
				{
					Util.JAlert(this,
						getResources().getString(R.string.MSG_DEVICE_NOT_SUPPORT));
					finish();
				}
			}
			else
			{
				available = true;
			}
		}
		catch (Exception e)
		{
		}
		
		return available;
	}
	
	private void doFinish()
	{
		if(startTask != null)
		{
			// cancel(true) interrupts the background thread, which breaks out of a blocking get().
			// A cancelled task then skips onPostExecute.
			if(!startTask.isCancelled())
				startTask.cancel(true);
		}
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		doFinish();
	}
	
	private class InitStart extends AsyncTask<Void, String, String>
	{      
	    private Activity context = null;
	  
	    public InitStart(Activity context)
	    {
	    	this.context = context;
	    }
	   
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
	    protected String doInBackground(Void... params)
	    {
	    	// FLAG stays empty if any step throws, and onPostExecute then finishes the splash.
	    	String FLAG = "";
	    	try
	    	{	    		
	    		String regID = JsonGCM.GetPushId(this.context);
	    		if(regID.isEmpty())
	    		{
	    			RegisterGCMTask gcmTask = new RegisterGCMTask(this.context);
	    			if(Util.isApiForAsynTask())
	    				gcmTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
	    			else
	    				gcmTask.execute().get();
	    		}
	    		MyAddressTask myAddressTask = new MyAddressTask(this.context,location);
	    		if(Util.isApiForAsynTask())
	    			myAddressTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
	    		else
	    			myAddressTask.execute().get();
	    		// The routing is: no profile gives NOT_REGISTER; logged in with an empty token
	    		// gives NOT_LOGIN; a token that passes the server check gives NORMAL, and one that
	    		// fails gives NOT_LOGIN; not logged in gives NOT_LOGIN.
	    		if(JsonProfile.isNull(this.context))
	    		{	    			
	    			FLAG = "NOT_REGISTER";
	    		}
	    		else if(JsonProfile.isLogged(this.context))
	    		{
	    			if(JsonProfile.getToken(this.context).isEmpty())
	    			{	    				
	    				FLAG = "NOT_LOGIN";
	    			}
	    			else
	    			{
	    				CheckTokenTask checkTokenTask = new CheckTokenTask(this.context);
	    				boolean bln_token;
	    				if(Util.isApiForAsynTask())
	    					bln_token = checkTokenTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
	    				else
	    					bln_token = checkTokenTask.execute().get();
	    				if(bln_token)
	    					FLAG = "NORMAL";
	    				else
	    					FLAG = "NOT_LOGIN";
	    			}
	    		}
	    		else
	    		{
	    			FLAG = "NOT_LOGIN";	    			
	    		}
	    	}
	    	catch(Exception e){
	    	}
	        return FLAG;
	    }
	   
	    @Override
	    protected void onPostExecute(String result)
	    {
	    	// This runs only if the task was not cancelled. An empty tag means startup failed, so
	    	// the splash closes.
	    	if(result.isEmpty())
	    		doFinish();
	    	else
	    		OpenForm(result);	    	
	    }
	}
}
