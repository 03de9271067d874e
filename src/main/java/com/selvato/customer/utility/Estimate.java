/*
 * Turns pairs of coordinates into distance, duration and display text in two ways. Three instance
 * methods each build a directions JSON request on IHttp.MAPS_URL, fetch it through
 * ParseHttp.ParseHttpGet and read the first leg of the first route. Static helpers compute
 * straight-line distance on a sphere, format a meter count as km or miles and check coordinate
 * ranges. The Context given to the constructor serves both the HTTP call and the resource strings
 * that failure responses are compared against. The network methods log any exception and return a
 * fallback value instead of throwing.
 */
package com.selvato.customer.utility;

import android.content.Context;
import android.util.Log;

import com.selvato.customer.http.IHttp;
import com.selvato.customer.R;
import com.selvato.customer.gps.Measurement;
import com.selvato.customer.http.ParseHttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class Estimate {
	private static final String TAG = Estimate.class.getSimpleName();
	private Context context = null;
	public Estimate(Context context)
	{
		this.context = context;
	}	
	public static final String Unit = "$";
	
	public static final String Unit_METER = "m";
	public static final String Unit_MILE = "mi";
	public static final String Unit_KM = "km";
	public static final int INDEX_METER = 0;
	public static final int INDEX_FEET = 1;
	public static final int INDEX_KM = 0;
	public static final int INDEX_MILE = 1;
	/**
	 * Multiplying meters by the entry at INDEX_KM (0) gives kilometers, and by the entry at
	 * INDEX_MILE (1) gives miles. INDEX_METER and INDEX_FEET share those index numbers, but this
	 * class has no table for them.
	 */
	public static final double[] UNIT_MULTIPLIERS_LARGE = new double[] {
        0.001,      // km
        0.000621371192  // mile
	};
    /**
     * Small distances fall back to meters when the two-place rounding of the large unit is 0. For
     * example, 4 m becomes 0.004 km, which rounds to 0, so the result is "4.0m". With miles, 1609
     * m times 0.000621371192 is about 0.9998, which rounds to 1.0, giving "1.0mi".
     */
    public static  String ConvertStringMeter2KMorMile(Context context, double meters, boolean isKilometer)
	{
    	String result = "";
    	try
    	{
    		if (isKilometer)
			{
    			double km = Measurement.roundDecimal(meters * UNIT_MULTIPLIERS_LARGE[INDEX_KM],2);
    			if (km == 0)
    			{
    				// meters (2 decimal)
    				result = Measurement.roundDecimal(meters,2) +Unit_METER;
				}
    			else
    			{
    				// km(2 decimal)
    				result = km + Unit_KM;
				}
    			
			}
			else
			{
				double mile = Measurement.roundDecimal(meters * UNIT_MULTIPLIERS_LARGE[INDEX_MILE],2);
				if (mile == 0)
    			{
    				// meters (2 decimal)
    				result = Measurement.roundDecimal(meters,2) +Unit_METER;
				}
    			else
    			{
    				// mile(2 decimal)
    				result = mile + Unit_MILE;
				}
				
			}
    	}catch(Exception ex)
    	{
    		// On any exception the empty string from the start is returned.
    		Log.v(TAG + " ConvertStringMeter2KMorMile", ex.toString());
    	}
    	return result;
	}
	
	public double getDistance(double plat, double plng, double dlat, double dlng)
	{
		
		// Returns -1 for a connection failure or timeout. It returns 0 when the response is empty,
		// the status is not "ok", or parsing throws. Otherwise it returns the meters in
		// legs[0].distance.value.
		double distance = 0;
		try {
			String getURL = IHttp.MAPS_URL + "maps/api/directions/json?origin=" + plat + "," + plng + "&destination=" + dlat + "," + dlng + "&sensor=false";
			String response = ParseHttp.ParseHttpGet(context, getURL);
			// ParseHttpGet reports failure by returning one of these resource messages instead of
			// JSON, so the response is compared with them before any parsing.
			if (response.equals(context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT)))
			{
				distance = -1;
			}
			else if (response.equals(context.getResources().getString(R.string.MSG_SERVER_TIMEOUT)))
			{
				distance = -1;
			}
			else if (response.length() > 0)
			{
				JSONObject jsObject = new JSONObject(response);
				String status = jsObject.optString("status");
				if (status.equalsIgnoreCase("ok"))
				{
					JSONArray jsArray = jsObject.getJSONArray("routes");
					// Only the first route and its first leg are read; any further routes or legs
					// are ignored.
					JSONObject jsonObject1 = jsArray.getJSONObject(0);
					JSONArray jsonArray2 = jsonObject1.getJSONArray("legs");
					JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
					JSONObject jsObjDT_Distance = jsonObject2.optJSONObject("distance");
					// If the "distance" object is missing, optJSONObject yields null and the call
					// below throws, which the catch turns into a result of 0.
					distance = jsObjDT_Distance.optDouble("value",0);
				}
			}
			
		} catch (Exception ex) {
				Log.v(TAG + " getDistance", ex.toString());
		}
		Log.v(TAG + " getDistance", "distance:" + distance);
		return distance;
	}

	/**
	 * Same request and parsing path as getDistance, but it returns the service's human-readable
	 * duration text. The result is "" on failure, a non-"ok" status or any exception.
	 */
	public String getDuration(double plat, double plng, double dlat, double dlng)
	{
		
		String duration = "";
		try {
			String getURL = IHttp.MAPS_URL + "maps/api/directions/json?origin=" + plat + "," + plng + "&destination=" + dlat + "," + dlng + "&sensor=false";
			String response = ParseHttp.ParseHttpGet(context, getURL);
			if (response.equals(context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT)))
			{
				return duration;
			}
			else if (response.equals(context.getResources().getString(R.string.MSG_SERVER_TIMEOUT)))
			{
				return duration;
			}
			
			if (response.length() > 0)
			{
				JSONObject jsObject = new JSONObject(response);
				String status = jsObject.optString("status");
				if (status.equalsIgnoreCase("ok"))
				{
					JSONArray jsArray = jsObject.getJSONArray("routes");
					JSONObject jsonObject1 = jsArray.getJSONObject(0);
					JSONArray jsonArray2 = jsonObject1.getJSONArray("legs");
					JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
					JSONObject jsonObjectDuration = jsonObject2.optJSONObject("duration");
					duration = jsonObjectDuration.optString("text", "");
				}
			}
		} catch (Exception ex) {
				Log.v(TAG + " getDuration", ex.toString());
		}
		Log.v(TAG + " getDuration", "duration:" + duration);
		return duration;
	}
	
	/**
	 * Builds "Distance: X - Duration: Y" from a single directions request and falls back to "-NA-"
	 * whenever nothing could be built.
	 */
	public String getETA(double plat, double plng, double dlat, double dlng)
	{
		String eta = "";
		try{
			String distance = "";
			String duration = "";
			String getURL = IHttp.MAPS_URL + "maps/api/directions/json?origin=" + plat + "," + plng + "&destination=" + dlat + "," + dlng + "&sensor=false";
			String response = ParseHttp.ParseHttpGet(context, getURL);
			if (response.equals(context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT)))
			{
				return eta;
			}
			else if (response.equals(context.getResources().getString(R.string.MSG_SERVER_TIMEOUT)))
			{
				return eta;
			}
			
			if (response.length() > 0)
			{
				JSONObject jsObject = new JSONObject(response);
				String status = jsObject.optString("status");
				if (status.equalsIgnoreCase("ok"))
				{
					JSONArray jsArray = jsObject.getJSONArray("routes");
					JSONObject jsonObject1 = jsArray.getJSONObject(0);
					JSONArray jsonArray2 = jsonObject1.getJSONArray("legs");
					JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
					JSONObject jsObjDT_Distance = jsonObject2.optJSONObject("distance");
					double meters = jsObjDT_Distance.optDouble("value",0);
					JSONObject jsonObjectDuration = jsonObject2.optJSONObject("duration");
					duration = jsonObjectDuration.optString("text", "");
					// A zero meter value falls back to the service's own distance text. Otherwise
					// the distance is formatted in miles: 3218 m is about 1.9996 mi, which rounds
					// to "2.0mi".
					if (meters == 0)
					{
						distance = jsonObject2.optJSONObject("distance").optString("text","");
					}
					else
					{
						distance = ConvertStringMeter2KMorMile(context,meters,false /*mile*/);
					}
					eta += "Distance: "+ distance ;
					eta += " - ";
					eta += "Duration: "+ duration;						
				}
			}

		} catch (Exception ex) {
			Log.v(TAG + " getDuration", ex.toString());
		}
		Log.v(TAG + " getETA", "eta:" + eta);		
		// Covers every failure path, including early returns skipped here? No, those return ""
		// directly, so only a non-"ok" status, an empty response or an exception reaches this
		// fallback.
		if (eta.isEmpty())
			eta = "-NA-";
		
		return eta;
	}
	
	// Unit in meter
	public static double GetDistanceMeters(double lat1, double lng1, double lat2, double lng2)
	{
	    // Straight-line distance by the spherical law of cosines on a sphere of radius 6,378,100
	    // m, rounded to whole meters. For example, two points on the equator one degree apart give
	    // 0.0174533 rad times 6378100, which is about 111319 m. For identical points, rounding can
	    // push the acos argument just above 1, which gives NaN, and Math.round turns NaN into 0.
	    double radLat1 = Math.toRadians(lat1);
	    double radLat2 = Math.toRadians(lat2);
	    double radLng1 = Math.toRadians(lng1);
	    double radLng2 = Math.toRadians(lng2);
	    // central angle by the spherical law of cosines
	    double angle = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) +
	    Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng1 - radLng2));
	    if (angle < 0)
	    	angle += Math.PI;

	    return Math.round(6.3781E06 * angle);
	}
	
	/**
	 * Treats (0,0) as an unset position. The negated comparisons also reject NaN, because any
	 * comparison with NaN is false. Bounds are inclusive, so (90, 180) passes.
	 */
	public static boolean  isLatLngValid(double lat, double lng)
	{
		if (lat == 0 && lng == 0)
			return false;
		if (!(Math.abs(lat) <= 90))
			return false;
		if (!(Math.abs(lng) <= 180))
			return false;
		return true;
	}

	
}
