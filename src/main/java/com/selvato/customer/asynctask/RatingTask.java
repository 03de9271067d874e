/*
 * Submits a driver rating and a note for one booking while a wait dialog is shown. Only after the
 * server confirms does it mark that trip as rated in the local SQLite store, and then it reports
 * status and message to OnResult. The token and book_id travel in the query string, and the rating
 * and note go in the POST body. The flow is dialog, post, parse reply, optional local update,
 * dismiss, callback.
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
import com.selvato.customer.sqlite.MySQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

abstract public class RatingTask extends AsyncTask<Void, Boolean, Boolean> {
    private final String TAG = this.getClass().getSimpleName();
    private JWaitDialog dialog;
    private Context context;
    private String message = "";
    private int book_id = 0;
    /**
     * The constructor always replaces this default; the value is sent as decimal text, for example
     * 4 becomes "4", with no range check here.
     */
    private int rate = 1;
    private String txtNode = "";

    public abstract void OnResult(Boolean status, String message);

    public RatingTask(Context context, int book_id, int rate, String txtNode) {
        this.context = context;
        this.book_id = book_id;
        this.rate = rate;
        this.txtNode = txtNode;
    }

    /**
     * A local database failure is only logged and does not change the status reported to OnResult.
     */
    private void UpdateRating() {
        try {
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this.context);
            mySQLiteHelper.updateTripRating(book_id, true);
        } catch (Exception e) {
            Log.v(TAG + " UpdateRating", e.toString());
        }
    }

    private List<NameValuePair> GetNameValue() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("driver_rating", String.valueOf(rate)));
        nameValuePairs.add(new BasicNameValuePair("note", txtNode));
        return nameValuePairs;
    }

    private String getUrl() {
        String sToken = "?token=" + JsonProfile.getToken(context);
        // For example, book_id 57 gives the URL ending ?token=<token>&book_id=57.
        String sBookID = "&book_id=" + book_id;
        return IHttp.MAIN_URL_DRIVER_RATING + sToken + sBookID;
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
            String response = ParseHttp.ParseHttpPost(context, getUrl(), GetNameValue());
            // Connection failure and timeout arrive as the literal resource texts, not JSON, so
            // they are checked first and leave status false.
            if (response.equals(context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT))) {
                message = context.getResources().getString(R.string.MSG_SERVER_NOT_CONNECT);
            } else if (response.equals(context.getResources().getString(R.string.MSG_SERVER_TIMEOUT))) {
                message = context.getResources().getString(R.string.MSG_SERVER_TIMEOUT);
            } else {
                JSONObject jo = new JSONObject(response);
                status = jo.optBoolean("status", false);
                // The first key present is used, in the order message, errors, error.
                if (jo.has("message")) {
                    message = jo.optString("message", "");
                } else if (jo.has("errors")) {
                    message = jo.optString("errors", "");
                } else if (jo.has("error")) {
                    message = jo.optString("error", "");
                }

                // The trip is marked as rated only when the server confirms, so a failed or
                // timed-out submission leaves local data unchanged.
                if (status) {
                    UpdateRating();
                }
            }
        } catch (Exception e) {
            // On any exception status stays false, but a rating already saved to SQLite is not
            // undone.
            Log.v(this.TAG + " doInBackground", e.toString());
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog closes before OnResult so the callback works on an uncovered screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        OnResult(result, message);
    }
}
