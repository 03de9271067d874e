/*
 * Sends a Volley request and parses the reply body as a JSON object, with either form parameters
 * or a raw JSON string as the body. Each constructor fills only some of params, headers and
 * jsonBodyData. The overridden getters use a field when it is non-null and non-empty, and
 * otherwise fall back to the base Request. Parsed replies reach the listener through
 * deliverResponse, and the priority and retry policy can be changed before the request is queued.
 */
package com.selvato.customer.restclient;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL, allowing for optional
 * parameters, headers or a JSON string to be passed in as part of the request.
 */
public class JsonObjectRequestCustom extends Request<JSONObject> {

    /**
     * Charset for request.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Listener
     */
    private Response.Listener<JSONObject> listener = null;

    /**
     * Parameters to send
     */
    private Map<String, String> params = null;
    /**
     * Only the raw-body constructor sets this; with the other constructors the base request
     * headers are used.
     */
    private Map<String, String> headers = null;
    /**
     * Raw request body; when it is set and non-empty it takes the place of the form-encoded params
     * as the body.
     */
    private String jsonBodyData = null;

    /**
     * Priority request
     */
    private Priority priority = Priority.NORMAL;


    public JsonObjectRequestCustom(int method, String url, Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {

        super(method, url, errorListener);

        this.listener = reponseListener;
        this.params = params;
    }

    /**
     * Here the String argument is the raw body, not form parameters, and params stays null.
     */
    public JsonObjectRequestCustom(int method, String url, Map<String, String> headers, String params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {

        super(method, url, errorListener);

        this.listener = reponseListener;
        this.headers = headers;
        this.jsonBodyData = params;
    }


    /**
     * Shortcut for the first constructor with the method fixed to GET.
     */
    public JsonObjectRequestCustom(String url, Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {

        super(Method.GET, url, errorListener);

        this.listener = reponseListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return (params != null && params.size() > 0) ? params : super.getParams();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (headers != null && headers.size() > 0) ? headers : super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        try {
            // A JSON string such as {"a":1} is sent as its UTF-8 bytes; otherwise the base Request
            // encodes getParams() as a form body.
            body = jsonBodyData != null && !jsonBodyData.isEmpty() ? jsonBodyData.getBytes(PROTOCOL_CHARSET) : super.getBody();
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonBodyData, PROTOCOL_CHARSET);
            // A null body means the request is sent without one.
            body = null;
        }
        return body;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            // The charset comes from the Content-Type header, so a reply without one is decoded
            // with Volley's default charset.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry built from the response headers lets Volley's cache answer repeated
            // calls.
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException jsonException) {
            // Malformed JSON, or a top-level array instead of an object, fails as a ParseError and
            // goes to the error listener, not the response listener.
            result = Response.error(new ParseError(jsonException));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public Priority getPriority() {
        // NORMAL unless setPriority was called before the request was queued.
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * Sets a retry policy with the given timeout.
     *
     * @param time_out_ms timeout in milliseconds
     */
    public Request<?> setCustomRetryPolicy(int time_out_ms) {
        //one retry after time_out_ms, with no timeout backoff
        return setRetryPolicy(new DefaultRetryPolicy(time_out_ms, 1, 1.0f));
    }
}
