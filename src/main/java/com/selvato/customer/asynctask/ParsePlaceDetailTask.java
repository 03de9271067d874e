/*
 * Looks up a free-text address with the geocode web service and builds a Place from the first
 * result's formatted address and coordinates. A wait dialog covers the screen during the request.
 * onPostExecute dismisses it and calls onResult with the Place, or with null when nothing was
 * found or an error occurred. The address comes from the constructor, and the arguments passed to
 * execute are not read.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.http.IHttp;
import com.selvato.customer.dialog.JWaitDialog;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.obj.Place;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class ParsePlaceDetailTask extends AsyncTask<String, Void, Place> {
    private final String TAG = this.getClass().getSimpleName();
    private Context context;
    private JWaitDialog bar = null;
    private String addr = "";

    public ParsePlaceDetailTask(Context context, String addr) {
        this.context = context;
        this.addr = addr;
    }

    public abstract void onResult(Place place);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        bar = new JWaitDialog(this.context);
        bar.show();
    }

    @Override
    protected Place doInBackground(String... params) {
        Place place = null;
        try {
            // query url
            String url = IHttp.MAPS_URL + "maps/api/geocode/json?address=" + URLEncoder.encode(this.addr, "utf8") + "&sensor=false";
            String response = ParseHttp.ParseHttpGet(this.context, url);
            if (response.length() > 0) {
                JSONArray jArray = new JSONObject(response.toString()).optJSONArray("results");
                // The loop breaks after its first pass, so only results[0] is used; a missing
                // results array or a missing geometry object throws, is logged, and leaves place
                // null.
                for (int i = 0; i < jArray.length(); i++) {
                    String address = jArray.getJSONObject(i).getString("formatted_address");
                    // Missing lat or lng values default to 0.0 rather than failing.
                    double lat = jArray.optJSONObject(i).optJSONObject("geometry").optJSONObject("location").optDouble("lat", 0.00);
                    double lng = jArray.optJSONObject(i).optJSONObject("geometry").optJSONObject("location").optDouble("lng", 0.00);
                    place = new Place(this.addr, address, lat, lng);
                    break;
                }
            }
        } catch (Exception e) {
            Log.v(this.TAG + " doInBackground", e.toString());
        }
        // Null for an empty response, zero results or any exception, so onResult must accept null.
        return place;
    }

    @Override
    protected void onPostExecute(Place result) {
        if (bar != null && bar.isShowing()) {
            bar.dismiss();
        }
        onResult(result);
    }
}
