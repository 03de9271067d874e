/*
 * Turns the current coordinates into a city, a country name and a country code, and saves them
 * through JsonSupport as a Support record. It first reads the first result of a geocode web
 * service. If that yields no city and country, it falls back to the platform Geocoder, which is
 * created in onPreExecute on the UI thread. Both paths call SaveMyAddress. The Boolean that
 * doInBackground returns only says whether a lookup produced an address, and the saved record is
 * the lasting effect.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.http.IHttp;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.json.JsonSupport;
import com.selvato.customer.obj.Support;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressTask extends AsyncTask<Void, Boolean, Boolean> {
    private final String TAG = this.getClass().getName();
    private Context context;
    private Geocoder geocoder;
    /**
     * Both coordinates stay 0.0 when the constructor gets a null location, so the lookups then
     * target the point 0,0.
     */
    private double lat = 0.00;
    private double lng = 0.00;

    public MyAddressTask(Context context, Location location) {
        this.context = context;
        if (location != null) {
            this.lat = location.getLatitude();
            this.lng = location.getLongitude();
        }
    }

    /**
     * Key names and the expected status value for reading the geocode JSON response.
     */
    public class JSON_TAG {


        public static final String Status = "status";
        public static final String Status_Value = "OK";
        public static final String results = "results";
        public static final String address_components = "address_components";
        public static final String types = "types";
        public static final String locality = "locality";
        public static final String country = "country";
        public static final String administrative_area_level_1 = "administrative_area_level_1";
        public static final String long_name = "long_name";
        public static final String short_name = "short_name";
    }

    /**
     * Saves only when both city and country are non-empty, while iso may be empty; a null city or
     * country from the Geocoder path makes isEmpty throw inside the try, so the failure is logged
     * and nothing is saved.
     */
    private void SaveMyAddress(String city, String country, String iso) {
        try {
            if (!city.isEmpty() && !country.isEmpty()) {
                Support objSupport = new Support(city, country, iso, false);
                JsonSupport jsonSupport = new JsonSupport(context);
                jsonSupport.SaveSupport(objSupport);
            }
        } catch (Exception e) {
            Log.v(this.TAG + " SaveMyAddress", e.toString());
        }
    }

    private String getUrl() {
        // The coordinates use Java's default double text; for example, lat 10.5 and lng -3.25
        // produce latlng=10.5,-3.25.
        String url = IHttp.MAPS_URL + "maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=true";
        return url;
    }

    @Override
    protected void onPreExecute() {
        // Built here because doInBackground may need it for the fallback lookup.
        geocoder = new Geocoder(this.context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean flag = false;
        try {
            String response = ParseHttp.ParseHttpGet(this.context, getUrl());
            // An empty response skips the HTTP parsing and goes straight to the Geocoder fallback.
            if (response.length() > 0) {
                JSONObject jsObject = new JSONObject(response);
                JSONArray jsArray = jsObject.optJSONArray(JSON_TAG.results);
                if (jsArray != null && jsArray.length() > 0) {
                    JSONObject jsObject2 = jsArray.optJSONObject(0);
                    JSONArray jsArray2 = jsObject2.optJSONArray(JSON_TAG.address_components);
                    if (jsArray2 != null && jsArray2.length() > 0) {
                        String city = "", country = "", iso = "";
                        // Scans the components in order and takes the first one whose first type
                        // is locality or administrative_area_level_1; with types [route],
                        // [locality], [administrative_area_level_1], the locality's long_name wins
                        // because it comes first. Only the first type of each component is
                        // compared.
                        for (int i = 0; i < jsArray2.length(); i++) {
                            JSONObject jsObject3 = jsArray2.optJSONObject(i);
                            JSONArray jsArray3 = jsObject3.optJSONArray(JSON_TAG.types);
                            if (jsArray3 != null && jsArray3.length() > 0) {
                                String str = jsArray3.optString(0);
                                if (str.equalsIgnoreCase(JSON_TAG.locality)) {
                                    city = jsObject3.optString(JSON_TAG.long_name);
                                    break;
                                } else if (str.equalsIgnoreCase(JSON_TAG.administrative_area_level_1)) {
                                    city = jsObject3.optString(JSON_TAG.long_name);
                                    break;
                                }
                            }
                        }
                        // A separate pass for the country, so its position relative to the city
                        // component doesn't matter; it reads the long name and the short code.
                        for (int i = 0; i < jsArray2.length(); i++) {
                            JSONObject jsObject3 = jsArray2.optJSONObject(i);
                            JSONArray jsArray3 = jsObject3.optJSONArray(JSON_TAG.types);
                            if (jsArray3 != null && jsArray3.length() > 0) {
                                String str = jsArray3.optString(0);
                                if (str.equalsIgnoreCase(JSON_TAG.country)) {
                                    country = jsObject3.optString(JSON_TAG.long_name);
                                    iso = jsObject3.optString(JSON_TAG.short_name);
                                    break;
                                }
                            }
                        }
                        // The flag is raised only when both values were found; otherwise the
                        // Geocoder fallback runs even though the service returned results.
                        if (!city.isEmpty() && !country.isEmpty()) {
                            SaveMyAddress(city, country, iso);
                            Log.v(this.TAG + " SaveMyAddress", "by http");
                            flag = true;
                        }
                    }
                } else {
                    Log.v(this.TAG, "zero result");
                }
            }
        } catch (Exception e) {
            Log.v(this.TAG + " doInBackground by http", e.toString());
        }
        // Reached when the HTTP path threw, returned nothing, or lacked a city or country.
        if (!flag) {
            try {
                // Requests at most one address for the same coordinates.
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    if (address != null) {
                        String city = address.getLocality(), country, iso;
                        // Uses the same preference as the HTTP path: locality first, then the
                        // administrative area.
                        if (city == null || city.isEmpty()) {
                            city = address.getAdminArea();
                        }
                        country = address.getCountryName();
                        iso = address.getCountryCode();
                        SaveMyAddress(city, country, iso);
                        Log.v(this.TAG + " SaveMyAddress", "by api");
                        flag = true;
                    }
                }
            } catch (Exception e) {
                Log.v(this.TAG + " doInBackground", e.toString());
            }
        }
        return flag;
    }

}
