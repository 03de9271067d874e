/*
 * Static helpers for the customer app, with no state beyond the log tag. They apply the bundled
 * Roboto Condensed fonts to widgets, toggle visibility and input backgrounds, and convert between
 * pixels and sp. They query system services for app, network and GPS state, URL-encode and decode
 * text, parse numbers with fallbacks, and format dates. The date helpers share the local-time
 * pattern "yyyy-MM-dd HH:mm:ss", so strings from GetDateNow or getDateFromMillis can be fed back
 * to GetDateUI and GetSecondsBetween. The rest show toasts or JAlertDialog popups and map Common
 * status codes to display labels and text colours.
 */
package com.selvato.customer.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selvato.customer.R;
import com.selvato.customer.dialog.JAlertDialog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Util {

    /**
     * Log tag prefix; each catch block appends the method name, so entries read like "Util
     * isOnline: ".
     */
    protected static String TAG = Util.class.getSimpleName();
    /**
     * Asset-relative paths, resolved through the context's AssetManager by every setLayoutFont
     * overload.
     */
    public static final String FONT_PATH  = "fonts/RobotoCondensed-Regular.ttf";
    public static final String FONT_BOLD_PATH  = "fonts/RobotoCondensed-Bold.ttf";

    //Set new font for text
    public static void setLayoutFont(Context context, boolean is_bold, TextView... params) {
        // One Typeface is loaded per call and shared by every view passed. It is loaded even when
        // no views are given, and a missing asset makes createFromAsset fail before any view is
        // touched.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), (is_bold ? FONT_BOLD_PATH : FONT_PATH));
        for (TextView tv : params) {
            tv.setTypeface(tf);
        }
    }

    //Set new font for edit text
    public static void setLayoutFont(Context context, boolean is_bold, EditText... params) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), (is_bold ? FONT_BOLD_PATH : FONT_PATH));
        for (EditText tv : params) {
            tv.setTypeface(tf);
        }
    }

    //Set new font for Button
    public static void setLayoutFont(Context context, boolean is_bold, Button... params) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), (is_bold ? FONT_BOLD_PATH : FONT_PATH));
        for (Button tv : params) {
            tv.setTypeface(tf);
        }
    }

    //Set new font for ToggleButton
    public static void setLayoutFont(Context context, boolean is_bold, ToggleButton... params) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), (is_bold ? FONT_BOLD_PATH : FONT_PATH));
        for (ToggleButton tv : params) {
            tv.setTypeface(tf);
        }
    }

    //Set new font for CheckBox
    public static void setLayoutFont(Context context, boolean is_bold, CheckBox... params) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), (is_bold ? FONT_BOLD_PATH : FONT_PATH));
        for (CheckBox tv : params) {
            tv.setTypeface(tf);
        }
    }

    //Set new font for RadioButton
    public static void setLayoutFont(Context context, boolean is_bold, RadioButton... params) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), (is_bold ? FONT_BOLD_PATH : FONT_PATH));
        for (RadioButton tv : params) {
            tv.setTypeface(tf);
        }
    }

    //Set new font for AutoCompleteTextView
    public static void setLayoutFont(Context context, boolean is_bold, AutoCompleteTextView... params) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), (is_bold ? FONT_BOLD_PATH : FONT_PATH));
        for (AutoCompleteTextView tv : params) {
            tv.setTypeface(tf);
        }
    }

    //Show or hide all views
    public static void setViewVisible(boolean visible, View... params) {
        // GONE rather than INVISIBLE, so hidden views also give up their layout space; an empty
        // argument list does nothing.
        int hide =(visible ? View.VISIBLE : View.GONE);
        for (View view : params) {
            view.setVisibility(hide);
        }
    }

    //Set view error
    public static void setInputViewError(View view){
        // Replaces the view's whole background, so any other background set earlier is lost;
        // setInputViewValid restores the normal field drawable.
        view.setBackgroundResource(R.drawable.ic_textfield_invalid);
    }

    //Set view valid
    public static void setInputViewValid(View view){
        view.setBackgroundResource(R.drawable.ic_textfield);
    }

    //Convert Pixels to SP
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Divides by the font-scaled density, e.g. 42 px at scaledDensity 3.0 gives 14 sp.
        return px/scaledDensity;
    }

    public static int SpToPixels(Context context, int sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // The cast truncates, e.g. 15 sp at scaledDensity 1.5 is 22.5 and returns 22.
        return (int)(sp * scaledDensity);
    }

    //-------------- Block for App functions ---------------//
    public static boolean isAppForeground(Context context){
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks only for the most recent task and checks whether its top activity belongs to
            // this package. Any exception is logged at verbose level and reported as false.
            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())){
                    return true;
                }
            }
        }catch (Exception e){
            Log.v(TAG+" isAppForeground", e.toString());
        }
        return false;
    }


    public static boolean isAppBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Unlike isAppForeground, true when this package owns the top activity of any of up to
            // five recent tasks, not only the front one.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(5);
            if (!taskInfo.isEmpty()) {
                for (int i = 0; i < taskInfo.size(); i++) {
                    ComponentName topActivity = taskInfo.get(i).topActivity;
                    if (topActivity.getPackageName().equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.v(TAG + " isAppBackground", e.toString());
        }
        return false;
    }


    public static boolean isAPIForBackground() {
        int sdk = Build.VERSION.SDK_INT;
        // True on API 16 and above; callers use it to choose a code path by platform level.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
            return true;
        return false;
    }

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // A connecting network counts as online, and no active network means a null
            // NetworkInfo, which returns false.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }catch (Exception e){
            Log.v(TAG+" isOnline: ", e.toString());
        }
        return false;
    }

    public static boolean isOnGPS(Context context) {
        try{
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(isGPSEnabled){
                return true;
            }
        } catch (Exception e){
            Log.v(TAG+" isOnGPS: ", e.toString());
        }
        return false;

    }

    public static String UrlEncode(String value) {
        try {
            // Form encoding with UTF-8, so a space becomes "+". Any exception returns the input
            // unchanged, so callers cannot tell encoded from unencoded output.
            return URLEncoder.encode(value, "UTF-8");
        }catch (Exception e){
            Log.v(TAG+" UrlEncode", e.toString());
            return value;
        }
    }

    public static String UrlDecode(String value) {
        try {
            // Reverses UrlEncode, turning "+" back into a space. Malformed escapes such as a lone
            // "%" throw, and the raw input is returned.
            return URLDecoder.decode(value, "UTF-8");
        }catch (Exception e){
            Log.v(TAG+" UrlDecode", e.toString());
            return value;
        }
    }

    public static String getAppOS() {
        return "Android";
    }

    public static String getAppVersion(Context context) {
        // Fallback reported when the package lookup throws; the exception is swallowed without
        // logging.
        String versionName = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static boolean isApiForAsynTask() {
        int sdk = Build.VERSION.SDK_INT;
        // True on API 11 and above.
        return sdk >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static Spanned FromHtml(String value) {
        return Html.fromHtml(value);
    }

    public static boolean isNumeric(String str) {
        // "\\d*" also matches the empty string, so "" counts as numeric. Signs, decimal points and
        // spaces make it false, and a null str throws.
        return str.matches("\\d*");
    }

    public static boolean CheckValidEmail(String email){
        // The local part is one or more of letters, digits, "_", "-" or "+", optionally followed
        // by dot-separated segments. The domain must end in a dot and at least two letters. The
        // whole string must match, and email must be non-null.
        String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return email.matches(emailRegex);
    }

    public static String ConvertToUnSign(String value){
        String unsign = "";
        try {
            // Lowercases and turns each space into "_", so "Standby Trip" becomes "standby_trip".
            // A null value throws inside the try and yields "".
            unsign = value.toString().toLowerCase().replace(" ","_");
        } catch (Exception e) {
        }
        return unsign;
    }

    public static String GetDateUI(String date_value){
        String date = "";
        try {
            // Input must be in the shared stored pattern; anything unparsable leaves date empty
            // and triggers the fallback below.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf2.parse(date_value));
            // Twelve-hour clock with an AM/PM marker, so a stored time of 13:05:00 shows as "01:05
            // PM" after the month/day/year part.
            SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            date = sdf3.format(calendar.getTime());
        }catch (Exception e){
            Log.v(TAG+" GetDateUI", e.toString());
        }
        //Fall back to the original value when it could not be formatted
        if (date.isEmpty()){
            date = date_value;
        }
        return  date;
    }

    public static String GetDateNow(){
        String date_format = "";
        try {
            Calendar calendar = Calendar.getInstance();
            // Local time in the same format that GetDateUI and GetSecondsBetween parse. Failure gives
            // an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date_format = sdf.format(calendar.getTime());
        }catch (Exception e){
            Log.v(TAG+" GetDateNow", e.toString());
        }
        return date_format;
    }

    public static String getDateFromSeconds(long seconds) {
        // Treats the argument as seconds since the epoch and formats it in the device's local time
        // zone.
        long milliSeconds= TimeUnit.SECONDS.toMillis(seconds);
        return getDateFromMillis(milliSeconds);
    }

    public static String getDateFromMillis(long milliSeconds) {
        // A new formatter per call, because SimpleDateFormat keeps mutable state and must not be
        // shared across threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date netDate = (new Date(milliSeconds));
        return  formatter.format(netDate);
    }

    /**
     * Returns the difference in seconds: date2 minus date1, negative when date2 is
     * earlier. A one-day gap gives 86400. Empty, null or unparsable input all return 0, the same
     * as equal dates.
     */
    public static long GetSecondsBetween(String date1, String date2){
        long seconds = 0;
        try{
            if (date1.isEmpty() || date2.isEmpty()){
                return seconds;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            long milliseconds = d2.getTime() - d1.getTime();
            // TimeUnit conversion truncates toward zero, so a gap of 1.5 s gives 1 and a gap of
            // -1.5 s gives -1.
            seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        }catch (Exception e){
            Log.v(TAG+" GetSecondsBetween", e.toString());
        }
        return seconds;
    }

    public static long GetSecondsFromMilis(long milliseconds){
        long seconds = 0;
        try{
            // Truncates toward zero, e.g. 1999 ms gives 1.
            seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        }catch (Exception e){
            Log.v(TAG+" GetSecondsFromMilis", e.toString());
        }
        return seconds;
    }

    public static String formatTime(long millis){
        // Minutes within the hour: total minutes minus whole hours. For 3,725,000 ms (1 h 2 min 5
        // s), 62 - 60 gives 2.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        // Seconds within the minute: for the same 3,725,000 ms, 3725 - 3720 gives 5, so the result
        // is "02:05" and the hour is dropped.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        String sec = String.valueOf(seconds);
        String min = String.valueOf(minutes);
        //Format two numbers
        if (seconds < 10){
            sec = "0" + seconds;
        }
        if (minutes < 10){
            min = "0" + minutes;
        }
        return min + ":" + sec;
    }

    /**
     * defaultValue is the value returned for empty, null, non-numeric or out-of-int-range input. A
     * leading '+' or '-' is accepted.
     */
    public static int parseInt(String value, int defaultValue){
        int result = defaultValue;
        try {
            // A null value throws NullPointerException, which the empty catch turns into the
            // default.
            if (!value.isEmpty()){
                result = Integer.parseInt(value);
            }
        }catch (Exception e){
        }
        return result;
    }

    /**
     * defaultValue is returned on empty, null or unparsable input. Double.parseDouble also accepts
     * "NaN", "Infinity" and surrounding whitespace.
     */
    public static double parseDouble(String value, double defaultValue){
        double result = defaultValue;
        try {
            // Same pattern as parseInt: the empty check avoids a NumberFormatException, and null
            // is absorbed by the catch.
            if (!value.isEmpty()){
                result = Double.parseDouble(value);
            }
        }catch (Exception e){
        }
        return result;
    }

    public static void JToast(Context context, String msg){
        // Short duration and no gravity or view changes; must be called on a thread with a Looper,
        // normally the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void JAlert(Context context, String msg){
        // Anonymous subclass wired for a close-only alert: the close callback dismisses the
        // dialog, while the OK and cancel callbacks do nothing.
        JAlertDialog jdialog = new JAlertDialog(context, msg, JAlertDialog.TYPE_JALERT.CLOSE) {
            @Override
            public void OnJOkClick(JAlertDialog jAlertDialog) {

            }

            @Override
            public void OnJCloseClick(JAlertDialog jAlertDialog) {
                jAlertDialog.dismiss();
            }

            @Override
            public void OnJCancelClick(JAlertDialog jAlertDialog) {

            }
        };
        jdialog.show();
    }

    //Show alert with title
    public static void JAlert(Activity context, String title, String msg){
        // Same close-only wiring as the untitled overload; the title is set before show() so it
        // appears when the dialog opens.
        JAlertDialog jdialog = new JAlertDialog(context, msg, JAlertDialog.TYPE_JALERT.CLOSE) {
            @Override
            public void OnJOkClick(JAlertDialog jAlertDialog) {

            }

            @Override
            public void OnJCloseClick(JAlertDialog jAlertDialog) {
                jAlertDialog.dismiss();
            }

            @Override
            public void OnJCancelClick(JAlertDialog jAlertDialog) {

            }
        };
        jdialog.setJTitle(title);
        jdialog.show();
    }

    public static String getStatus(int status){
        // Checks run in order and the first equal constant wins. Codes not listed, including any
        // new Common.STATUS value, give "".
        return status == Common.STATUS.ASSIGNED ? "Assigned" : status == Common.STATUS.END ? "End Trip"
                : status == Common.STATUS.STANDBY ? "Standby" : status == Common.STATUS.DISPATCHED ? "Dispatched"
                : status == Common.STATUS.START ? "Start Trip" : status == Common.STATUS.ON_THE_WAY ? "On the way"
                        : status == Common.STATUS.ON_LOCATION ? "On Location" : status == Common.STATUS.CANCELLED ? "Cancelled"
                        : "";
    }

    public static String getDriverStatus(int driver_status, int account_status){
        String result = "";
        // Account status decides first: a NORMAL account shows duty state, while not-verified and
        // suspended accounts show only that state whatever driver_status holds.
        if (account_status == Common.DRIVER_ACCOUNT_STATUS.NORMAL){
            if (driver_status == Common.DRIVER_STATUS.OFF_DUTY){
                result = "Off Duty";
            }else if(driver_status == Common.DRIVER_STATUS.ON_DUTY){
                result = "On Duty";
            }
        }else if (account_status == Common.DRIVER_ACCOUNT_STATUS.NOT_VERIFIED){
            result = "Not Verified";
        }else if (account_status == Common.DRIVER_ACCOUNT_STATUS.SUSPEND){
            result = "Suspended";
        }

        return result;
    }

    public static void setStatusColor(Context context, TextView textView, int status){
        // Only ASSIGNED (yellow), STANDBY (red) and DISPATCHED (green) get their own colours. END,
        // START and every other code, including ON_THE_WAY and CANCELLED, end up orange.
        if (status == Common.STATUS.ASSIGNED){
            textView.setTextColor(context.getResources().getColor(R.color.yellow));
        }else if(status == Common.STATUS.END){
            textView.setTextColor(context.getResources().getColor(R.color.orange));
        }else if(status == Common.STATUS.STANDBY){
            textView.setTextColor(context.getResources().getColor(R.color.red));
        }else if(status == Common.STATUS.DISPATCHED){
            textView.setTextColor(context.getResources().getColor(R.color.green));
        }else if(status == Common.STATUS.START){
            textView.setTextColor(context.getResources().getColor(R.color.orange));
        }else {
            textView.setTextColor(context.getResources().getColor(R.color.orange));
        }
    }

}
