/*
 * Sends a text message to a dispatcher in the background while a wait dialog is shown, then
 * reports whether the server accepted it, along with the server's or connection text, to the
 * subclass's OnResult. onPreExecute shows the dialog. doInBackground posts the form to a URL
 * carrying the profile token and turns the reply into the returned status and the message field.
 * onPostExecute dismisses the dialog first and then calls OnResult, so the callback sees the
 * screen already uncovered.
 */
package com.selvato.customer.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvato.customer.R;
import com.selvato.customer.dialog.JWaitDialog;
import com.selvato.customer.http.IHttp;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.json.JsonProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

abstract public class MsgToDispatcherTask extends AsyncTask<Void, Boolean, Boolean> {
    private final String TAG = this.getClass().getSimpleName();
    private JWaitDialog dialog;
    private Context context;
    private String msg = "";
    private int dispatcher_ID = 0;
    /**
     * Written in doInBackground and read in onPostExecute; it stays empty when the reply has none
     * of the known keys or when parsing throws before a key is read.
     */
    private String message = "";

    public abstract void OnResult(Boolean status, String message);

    public MsgToDispatcherTask(Context context, String msg, int dispatcher_ID) {
        this.context = context;
        this.dispatcher_ID = dispatcher_ID;
        this.msg = msg;
    }

    private List<NameValuePair> GetNameValue() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("dispatcher_id", String.valueOf(dispatcher_ID)));
        nameValuePairs.add(new BasicNameValuePair("message", msg));
        return nameValuePairs;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new JWaitDialog(context);
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean status = false;
        try {
            String url = IHttp.MAIN_URL_MSG_TO_DISPATCHER + "?token=" + JsonProfile.getToken(context);
            String response = ParseHttp.ParseHttpPost(context, url, GetNameValue());
            // ParseHttp reports a connection failure or a timeout by returning the matching
            // resource string itself, so those are checked before JSON parsing; either case keeps
            // status false and passes that text on as the message.
            if (response.equals(context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT))) {
                message = context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT);
            } else if (response.equals(context.getResources().getString(R.string.MSG_SERVER_TIMEOUT))) {
                message = context.getResources().getString(R.string.MSG_SERVER_TIMEOUT);
            } else {
                JSONObject jo = new JSONObject(response);
                status = jo.optBoolean("status", false);
                // Only the first key present is used, in the order message, errors, error; for
                // example, a reply holding both "errors" and "error" reports the "errors" text.
                if (jo.has("message")) {
                    message = jo.optString("message", "");
                } else if (jo.has("errors")) {
                    message = jo.optString("errors", "");
                } else if (jo.has("error")) {
                    message = jo.optString("error", "");
                }
            }
        } catch (Exception e) {
            // Any exception, such as a non-JSON reply, is only logged, and the task then returns
            // false with whatever message was set so far.
            Log.v(this.TAG + " doInBackground", e.toString());
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is closed before OnResult, so a callback that opens its own dialog does not
        // stack on the wait dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        OnResult(result, message);
    }
}
