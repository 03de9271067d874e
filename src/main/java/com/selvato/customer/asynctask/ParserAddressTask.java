/*
 * Reverse-geocodes a picked map point into a formatted address and the coordinates the lookup
 * returned. The geocode web service is tried first, and the Geocoder built in onPreExecute is used
 * only if that fails. Either path fills _lat, _lng and _address, and onPostExecute passes them
 * with the success flag to OnResult. No dialog is shown, so the work is silent to the user.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.http.IHttp;
import com.selvato.customer.http.ParseHttp;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;

abstract public class ParserAddressTask extends AsyncTask<Void, Boolean, Boolean> {
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Input point; it stays 0.0,0.0 when the constructor receives a null pickPoint.
     */
    private double lat = 0.00;
    private double lng = 0.00;
    private Geocoder geocoder;
    private Context context;
    /**
     * Output values taken from the lookup result, not copied from the input; when both lookups
     * fail they remain 0.0, 0.0 and null, and OnResult receives them with false.
     */
    private double _lat = 0.00;
    private double _lng = 0.00;
    private String _address;

    public abstract void OnResult(Boolean status, String address, double lat, double lng);

    public ParserAddressTask(Context context, LatLng pickPoint) {
        this.context = context;
        if (pickPoint != null) {
            this.lat = pickPoint.latitude;
            this.lng = pickPoint.longitude;
        }
    }

    private String getUrl() {
        String url = "";
        try {
            String str_latlng = "latlng=" + lat + "," + lng;
            // For example, a point at 1.5,2.5 gives
            // maps/api/geocode/json?latlng=1.5,2.5&sensor=false appended to MAPS_URL.
            url = IHttp.MAPS_URL + "maps/api/geocode/json?" + str_latlng + "&sensor=false";
        } catch (Exception e) {
            Log.v(this.TAG + " getUrl", e.toString());
        }
        return url;
    }

    @Override
    protected void onPreExecute() {
        geocoder = new Geocoder(this.context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean flag = false;
        try {
            String response = ParseHttp.ParseHttpGet(this.context, getUrl());
            if (response.length() > 0) {
                JSONObject jsObject = new JSONObject(response);
                // The status is compared to "ok" without regard to case; any other status leaves
                // flag false and leads to the Geocoder fallback.
                if (jsObject.optString("status").equalsIgnoreCase("ok")) {
                    // An empty or missing results array throws here, and the exception is caught
                    // so the fallback still runs.
                    JSONObject joResult = jsObject.optJSONArray("results").getJSONObject(0);
                    _lat = joResult.optJSONObject("geometry").optJSONObject("location").optDouble("lat", 0.00);
                    _lng = joResult.optJSONObject("geometry").optJSONObject("location").optDouble("lng", 0.00);
                    _address = joResult.optString("formatted_address");
                    flag = true;
                    Log.v(TAG, "by HTTP");
                }
            }
        } catch (Exception e) {
            Log.v(this.TAG + " ParserPickAddressTask", e.toString());
        }
        if (!flag) {
            try {
                // Asks for a single address at the original pick coordinates.
                List<Address> addresess = geocoder.getFromLocation(lat, lng, 1);
                if (addresess != null && addresess.size() > 0) {
                    Address address = addresess.get(0);
                    if (address != null) {
                        _lat = address.getLatitude();
                        _lng = address.getLongitude();
                        // Only the first address line is kept as the address text.
                        _address = address.getAddressLine(0);
                        flag = true;
                        Log.v(TAG, "by geocoder");
                    }
                }
            } catch (Exception e) {
                Log.v(this.TAG + " ParserPickAddressTask", e.toString());
            }
        }
        return flag;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread with whatever the successful path stored, or with the defaults if
        // neither path succeeded.
        OnResult(result, _address, _lat, _lng);
    }
}
