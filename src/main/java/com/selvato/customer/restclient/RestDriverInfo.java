/*
 * Fetches one driver's details by POSTing the driver id to a URL that carries the profile token,
 * and reports the outcome through four abstract callbacks. doInBackground builds the request,
 * marks the task RUNNING, calls OnRequestBegin and queues it. The Volley listeners set the status
 * to FINISHED and then either parse the reply in onStringResponse or report an error message.
 * cancelTask also marks the task FINISHED and cancels queued requests by the class tag.
 */
package com.selvato.customer.restclient;

import com.selvato.customer.http.IHttp;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.selvato.customer.AppController;
import com.selvato.customer.R;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.obj.DriverClose;
import com.selvato.customer.utility.Common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class RestDriverInfo {
    /**
     * Used as the request tag in both addToRequestQueue and cancelPendingRequests; every instance
     * shares this same value.
     */
    private final String TAG = RestDriverInfo.class.getSimpleName();
    /**
     * Last error text. It changes only for network, no-connection and timeout errors, so any other
     * failure reports whatever it already held.
     */
    private String message = "";
    private AppController.STATUS_TASK status_task = AppController.STATUS_TASK.PENDING;
    private Context context;
    private int driver_id = 0;

    public RestDriverInfo(Context context, int driver_id) {
        this.context = context;
        status_task = AppController.STATUS_TASK.PENDING;
        this.driver_id = driver_id;
    }

    public AppController.STATUS_TASK getStatus() {
        return status_task;
    }

    private String getUrl() {
        // The profile token read through the context fills the placeholder in the URL template.
        String url = String.format(IHttp.MAIN_URL_DRIVER_INFO, JsonProfile.getToken(context));
        return url;
    }

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Sent as a form field, so a driver id of 42 is posted as driver_id=42.
        params.put("driver_id", String.valueOf(this.driver_id));
        return params;
    }

    public void doInBackground() {
        try {
            final JsonObjectRequestCustom jsObjRequest = new JsonObjectRequestCustom(Request.Method.POST, getUrl(), getParams(), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.v(TAG, response.toString());
                    status_task = AppController.STATUS_TASK.FINISHED;
                    onStringResponse(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    status_task = AppController.STATUS_TASK.FINISHED;
                    if (error instanceof NetworkError) {
                        message = context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT);
                    } else if (error instanceof NoConnectionError) {
                        message = context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT);
                    } else if (error instanceof TimeoutError) {
                        message = context.getResources().getString(R.string.MSG_SERVER_TIMEOUT);
                    }
                    OnRequestEndedWithError(message);
                }
            });

            // Set before OnRequestBegin and queueing, so a getStatus call made inside
            // OnRequestBegin already sees RUNNING.
            status_task = AppController.STATUS_TASK.RUNNING;
            jsObjRequest.setCustomRetryPolicy(Common.MY_SOCKET_TIMEOUT_MS);
            OnRequestBegin();
            AppController.getInstance().addToRequestQueue(jsObjRequest, TAG);
        } catch (Exception ex) {
            // Any failure while building or queueing the request ends the task and goes to the
            // error callback instead of propagating.
            status_task = AppController.STATUS_TASK.FINISHED;
            OnRequestEndedWithError(message);
        }
    }

    private void onStringResponse(JSONObject response) {
        // Stays true unless a driver is delivered, so a null reply, or a status that is missing or
        // false, leads to OnRequestNothing.
        boolean nothing = true;
        try {
            if (response != null) {
                boolean status = response.optBoolean("status", false);
                if (status) {
                    DriverClose driver = new DriverClose();
                    driver.setDriverID(this.driver_id);
                    driver.setDriverStatus(response.optInt("driver_status", 0));
                    // First and last names are joined with one space, so a missing ln leaves a
                    // trailing space.
                    driver.setDriverName(new StringBuilder(response.optString("fn", "")).append(" ").append(response.optString("ln", "")).toString());
                    // Missing coordinates default to 0, which puts the driver at latitude 0 and
                    // longitude 0.
                    driver.setDriverLat(response.optDouble("lat", 0));
                    driver.setDriverLng(response.optDouble("lng", 0));
                    driver.setDriverTell(response.optString("phone_number", ""));
                    driver.setDriverAvatar(response.optString("avatar", ""));

                    driver.setCarColor(response.optString("car_color", ""));
                    driver.setCarModel(response.optString("car_model", ""));
                    driver.setCarPlate(response.optString("car_plate", ""));

                    nothing = false;
                    OnRequestCompleted(driver);
                }
            }
            if (nothing) {
                OnRequestNothing();
            }
        } catch (Exception ex) {
            // Also catches exceptions thrown by OnRequestCompleted itself, so a callback that
            // fails is followed by OnRequestEndedWithError.
            OnRequestEndedWithError(message);
        }
    }

    public void cancelTask() {
        status_task = AppController.STATUS_TASK.FINISHED;
        AppController.getInstance().cancelPendingRequests(TAG);
    }

    public abstract void OnRequestBegin();

    public abstract void OnRequestEndedWithError(String message);

    public abstract void OnRequestCompleted(DriverClose driver);

    public abstract void OnRequestNothing();
}
