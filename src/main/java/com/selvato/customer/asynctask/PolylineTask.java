/*
 * Requests a route between a pickup point and a drop-off point from a directions web service. Two
 * constructor flags decide what is extracted from the one parsed response: a map polyline, and/or
 * distance and duration texts for the first leg. Each part has its own try, so a failure in one is
 * logged without stopping the other, and the task still returns true once the service status is
 * "ok". onPostExecute passes the flag and the filled values to onResult, where parts that were not
 * requested or that failed arrive as null or "".
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.http.IHttp;
import com.selvato.customer.R;
import com.selvato.customer.http.DirectionsJSONParser;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.utility.Estimate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class PolylineTask extends AsyncTask<Void, Boolean, Boolean> {
    private final String TAG = PolylineTask.class.getSimpleName();
    /**
     * When false, no polyline is built and onResult receives null lineOptions.
     */
    boolean isPolyline = false;
    private Context context = null;
    private double puLat = 0.00;
    private double puLng = 0.00;
    private double doLat = 0.00;
    private double doLng = 0.00;
    private PolylineOptions lineOptions = null;
    private String myDistance = "";
    private String myDuration = "";
    /**
     * When false, myDistance and myDuration stay "".
     */
    private boolean isEstimate = false;

    public abstract void onResult(Boolean status, PolylineOptions lineOptions, String myDistance, String myDuration);

    public PolylineTask(Context context, double pu_lat, double pu_lng, double do_lat, double do_lng, boolean isPolyline, boolean isEstimate) {
        this.context = context;
        this.puLat = pu_lat;
        this.puLng = pu_lng;
        this.doLat = do_lat;
        this.doLng = do_lng;
        this.isPolyline = isPolyline;
        this.isEstimate = isEstimate;
    }

    private String getUrl() {

        // Origin of route
        String str_origin = "origin=" + puLat + "," + puLng;

        // Destination of route
        String str_dest = "destination=" + doLat + "," + doLng;

        // Sensor enabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = IHttp.MAPS_URL + "maps/api/directions/" + output + "?" + parameters;
        // For example, pickup 1.5,2.5 and drop-off 3.0,4.0 give
        // maps/api/directions/json?origin=1.5,2.5&destination=3.0,4.0&sensor=false after MAPS_URL.
        return url;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String jsonData = ParseHttp.ParseHttpGet(this.context, getUrl());
            if (jsonData.length() > 0) {
                JSONObject jsObject = new JSONObject(jsonData);
                // getString throws if status is absent; the outer catch then makes the task return
                // false.
                if (jsObject.getString("status").equalsIgnoreCase("ok")) {

                    if (isPolyline) {
                        try {
                            DirectionsJSONParser parser = new DirectionsJSONParser();
                            // Each route is read below as a list of points, each point a map with
                            // string "lat" and "lng" values.
                            List<List<HashMap<String, String>>> routes = parser.parse(jsObject);
                            int size_routes = routes.size();
                            for (int i = 0; i < size_routes; i++) {
                                ArrayList<LatLng> points = new ArrayList<>();
                                // A new PolylineOptions is assigned to the same field for each
                                // route, so after the loop only the last route's line is passed
                                // on.
                                lineOptions = new PolylineOptions();
                                List<HashMap<String, String>> path = routes.get(i);
                                int size_path = path.size();
                                for (int j = 0; j < size_path; j++) {
                                    HashMap<String, String> point = path.get(j);
                                    // A missing or non-numeric value throws; the inner catch ends
                                    // the polyline step, and the estimate step still runs.
                                    double lat = Double.parseDouble(point.get("lat"));
                                    double lng = Double.parseDouble(point.get("lng"));
                                    LatLng position = new LatLng(lat, lng);
                                    points.add(position);
                                }
                                lineOptions.addAll(points);
                                // Line width 3 in the color from the purple resource.
                                lineOptions.width(3);
                                lineOptions.color(this.context.getResources().getColor(R.color.purple));
                            }
                        } catch (Exception e) {
                            Log.v(TAG + " polyline", e.toString());
                        }
                    }

                    if (isEstimate) {
                        try {
                            // Only the first route's first leg is read for the estimate.
                            JSONArray jsArray = jsObject.getJSONArray("routes");
                            JSONObject jsonObject = jsArray.getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("legs");
                            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                            myDuration = jsonObject2.getJSONObject("duration").getString("text");
                            // The numeric distance is converted by Estimate; when the value is
                            // missing or 0, the service's own distance text is used instead.
                            double distance = jsonObject2.optJSONObject("distance").optDouble("value", 0.00);
                            if (distance == 0) {
                                myDistance = jsonObject2.optJSONObject("distance").optString("text", "");
                            } else {
                                myDistance = Estimate.ConvertStringMeter2KMorMile(this.context, distance, false);
                            }
                        } catch (Exception e) {
                            Log.v(TAG + " estimate", e.toString());
                        }
                    }
                    // Returned even if the polyline or estimate step failed; callers must check
                    // lineOptions and the strings separately.
                    return true;
                }
            }
        } catch (Exception e) {
            Log.v(TAG + " doInBackground", e.toString());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result, lineOptions, myDistance, myDuration);
    }
}
