/*
 * Computes an ETA string between an origin and a destination coordinate pair off the UI thread by
 * delegating to Estimate.getETA. The four coordinates are fixed at construction. No result
 * callback is declared, so a caller reads the string by overriding onPostExecute or by calling
 * get.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.utility.Estimate;

public class RequestETATask extends AsyncTask<Void, String, String> {

	/** TAG for class name. */
	private final String TAG = getClass().getSimpleName();	
	private Context context = null;	
	private double olat = 0;
	private double olng = 0;
	private double dlat = 0;
	private double dlng = 0;
	
	public RequestETATask(Context context, double Olat, double Olng, double Dlat, double Dlng)
	{
		this.context = context;	
		olat = Olat;
		olng = Olng;
		dlat = Dlat;
		dlng = Dlng;
	}

	@Override
	protected String doInBackground(Void... params) {
		String eta = "";
		try
		{			
			Estimate estimate = new Estimate(context);
			eta = estimate.getETA(olat, olng, dlat, dlng);			
		}catch (Exception e) {
			Log.v(TAG+" doInBackground", e.toString());
		}
		
		// This is an empty string when Estimate throws.
		return eta;
	}
}
