/*
 * Receives Google Cloud Messaging pushes on the IntentService worker thread and routes each one by
 * its collapse_key to a handler for customer messages, trip status, dispatch details, wait times,
 * suspension or driver positions. Handlers read string extras from the bundle and parse numbers,
 * letting failed parses fall back to 0. They save trip and message-log changes through
 * MySQLiteHelper, then open an alert activity, post a status-bar notification, or send a broadcast
 * limited to this app's package. TripTrackerActivity or MainActivity tells these broadcasts apart
 * by their keys extra. Exceptions inside the handlers are caught and logged, so a malformed
 * message still reaches the wake-lock release at the end of onHandleIntent.
 */
package com.selvato.customer;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selvato.customer.asynctask.RequestETATask;
import com.selvato.customer.obj.DriverLocation;
import com.selvato.customer.obj.MsgLog;
import com.selvato.customer.sqlite.MySQLiteHelper;
import com.selvato.customer.utility.Common;
import com.selvato.customer.utility.Util;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

public class GcmIntentService extends IntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();
    /**
     * Static counter shared by every instance in the process. addNotificationIcon takes its value
     * and increments it, so the first notification uses id and request code 1 and the next uses 2.
     * Each notification therefore stacks separately, and each PendingIntent stays distinct instead
     * of replacing the previous one.
     */
    private static int NOTIFICATION_ID = 1;

    /**
     * Fetched again in addNotificationIcon before each notify call; no other method reads it.
     */
    private NotificationManager mNotificationManager;

    protected Handler mhandler = null;

    public GcmIntentService() {
        super("GcmIntentService");
        mhandler = new Handler();
    }

    /**
     * IntentService calls this on its single worker thread, one intent at a time, so the blocking
     * ETA lookup in displayDriverInfo holds up later messages until it returns. Only
     * MESSAGE_TYPE_MESSAGE with a non-empty bundle reaches HandleMsg; send errors and server
     * deletions are only logged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle carries no collapse_key or payload, so it is only logged, and the intent
        // still falls through to the wake-lock release.
        if (!extras.isEmpty()) {
            /*
             * Filter messages based on message type; any message types not
             * handled here are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                Log.v(TAG + " Send error: ", extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Log.v(TAG + " Deleted messages on server: ", extras.toString());

                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                Log.v(TAG + " bundle", extras.toString());

                HandleMsg(extras);
            }
        } else {
            Log.v(TAG + " bundle", "empty");
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Dispatches on the collapse_key string with exact, case-sensitive matches; a bundle without
     * that key, or with an unlisted value, does nothing. The catch covers every handler called
     * here, including displayDriverInfo, which has no outer try of its own.
     */
    private void HandleMsg(Bundle bundle) {
        try {
            if (bundle.containsKey("collapse_key")) {
                String collapse_key = bundle.getString("collapse_key");
                if (collapse_key.equals("CUSTOMER_INFO_MESSAGE")) {
                    CUSTOMER_INFO_MESSAGE(bundle);
                } else if (collapse_key.equals("CUSTOMER_DRIVER_LOCATION")) {
                    CUSTOMER_DRIVER_LOCATION(bundle);
                } else if (collapse_key.equals("CUSTOMER_DRIVER_MESSAGE")) {
                    CUSTOMER_DRIVER_MESSAGE(bundle);
                } else if (collapse_key.equals("CUSTOMER_DISPATCHER_MESSAGE")) {
                    CUSTOMER_DISPATCHER_MESSAGE(bundle);
                } else if (collapse_key.equals("CUSTOMER_DISPATCH")) {
                    CUSTOMER_DISPATCH(bundle);
                } else if (collapse_key.equals("CUSTOMER_UPDATE_STATUS")) {
                    CUSTOMER_UPDATE_STATUS(bundle);
                } else if (collapse_key.equals("CUSTOMER_WAIT_TIME")) {
                    CUSTOMER_WAIT_TIME(bundle);
                } else if (collapse_key.equals("CUSTOMER_SUSPEND")) {
                    CUSTOMER_SUSPEND(bundle);
                } else if (collapse_key.equals("DRIVER_LOCATION")) {
                    DRIVER_LOCATION(bundle);
                }
            } 
        } catch (Exception e) {
            Log.v(TAG + " Handle json", e.toString());
        }
    }

    /**
     * Shows the raw alert text in AlertNotification under the fixed title Message and records it
     * as an incoming log entry. An absent alert gives an empty body, and updateMsgLog then skips
     * the insert.
     */
    private void CUSTOMER_INFO_MESSAGE(Bundle bundle) {
        try {
            String alert = "";
            if (bundle.containsKey("alert")) {
                alert = bundle.getString("alert");
            }

            Bundle bl = new Bundle();
            bl.putString("title", "Message");
            bl.putString("msg_body", alert);

            Intent intent = new Intent(GcmIntentService.this,
                    AlertNotification.class);
            intent.putExtras(bl);
            // FLAG_ACTIVITY_NEW_TASK is required here because the activity is started from a
            // service context, not from another activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            updateMsgLog(alert, false);
        } catch (Exception e) {
            Log.v(TAG + " " + "CUSTOMER_INFO_MESSAGE", e.toString());
        }
    }

    /**
     * Opens AlertReplyMessage with this_driver true and the sender id, so a reply can be aimed at
     * the driver. The dispatcher handler builds the same bundle with this_driver false.
     */
    private void CUSTOMER_DRIVER_MESSAGE(Bundle bundle) {
        try {
            String alert = "";
            String driver_name = "";
            String driver_id = "";
            if (bundle.containsKey("alert")) {
                alert = bundle.getString("alert");
            }

            if (bundle.containsKey("name")) {
                driver_name = bundle.getString("name");
            }

            if (bundle.containsKey("did")) {
                driver_id = bundle.getString("did");
            }

            // A missing or non-numeric did leaves this_id at 0, and the message is still shown and
            // logged.
            int this_id = 0;

            try {
                this_id = Integer.parseInt(driver_id);
            } catch (Exception e) {
                Log.v(TAG + " " + "CUSTOMER_DRIVER_MESSAGE", e.toString());
            }

            // For name Driver 7 and alert On my way, the body becomes From: Driver 7, a newline,
            // then On my way; this prefixed text is also what goes into the message log.
            alert = "From: " + driver_name + "\n" + alert;

            Bundle bl = new Bundle();
            bl.putString("title", "Message");
            bl.putString("msg_body", alert);
            bl.putBoolean("this_driver", true);
            bl.putInt("this_id", this_id);

            Intent intent = new Intent(GcmIntentService.this,
                    AlertReplyMessage.class);
            intent.putExtras(bl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            updateMsgLog(alert, false);
        } catch (Exception e) {
            Log.v(TAG + " " + "CUSTOMER_DRIVER_MESSAGE", e.toString());
        }
    }

    /**
     * Stores a driver position against a reservation and forwards it to TripTrackerActivity, but
     * only when Ref, lat and lng are all present and non-empty.
     */
    private void CUSTOMER_DRIVER_LOCATION(Bundle bundle) {
        try {
            String lat = "";
            String lng = "";
            String Ref = "";

            if (bundle.containsKey("lat")) {
                lat = bundle.getString("lat");
            }

            if (bundle.containsKey("lng")) {
                lng = bundle.getString("lng");
            }

            if (bundle.containsKey("Ref")) {
                Ref = bundle.getString("Ref");
            }

            if (!Ref.isEmpty() && !lat.isEmpty() && !lng.isEmpty()) {
                // A non-numeric Ref leaves refNo at 0, which is then checked with
                // existReservationID like any other id.
                int refNo = 0;
                try {
                    refNo = Integer.parseInt(Ref);
                } catch (Exception e) {
                    Log.v(TAG + " " + "CUSTOMER_DRIVER_LOCATION", e.toString());
                }

                // A parse failure leaves a coordinate at 0, and the check below treats 0 as
                // missing, so a coordinate that is exactly 0 is dropped too. For lat 43.7 and lng
                // abc, nothing is stored or broadcast.
                double driver_lat = 0;
                double driver_lng = 0;
                try {
                    driver_lat = Double.parseDouble(lat);
                    driver_lng = Double.parseDouble(lng);
                } catch (Exception e) {
                    Log.v(TAG + " " + "CUSTOMER_DRIVER_LOCATION", e.toString());
                }

                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this);
                if (driver_lat != 0 && driver_lng != 0
                        && mySQLiteHelper.existReservationID(refNo)) {
                    mySQLiteHelper.updateTripDriverLocation(refNo, driver_lat,
                            driver_lng);

                    updateUITripForLocation(refNo, driver_lat, driver_lng);
                }
            }
        } catch (Exception e) {
            Log.v(TAG + " " + "CUSTOMER_DRIVER_LOCATION", e.toString());
        }
    }

    /**
     * Same flow as CUSTOMER_DRIVER_MESSAGE, with did carrying the dispatcher id. this_driver is
     * false, so AlertReplyMessage can tell a dispatcher sender from a driver.
     */
    private void CUSTOMER_DISPATCHER_MESSAGE(Bundle bundle) {
        try {
            String alert = "";
            String dispatcher_name = "";
            String dispatcher_id = "";
            if (bundle.containsKey("alert")) {
                alert = bundle.getString("alert");
            }

            if (bundle.containsKey("name")) {
                dispatcher_name = bundle.getString("name");
            }

            if (bundle.containsKey("did")) {
                dispatcher_id = bundle.getString("did");
            }

            int this_id = 0;

            try {
                this_id = Integer.parseInt(dispatcher_id);
            } catch (Exception e) {
                Log.v(TAG + " " + "CUSTOMER_DRIVER_MESSAGE", e.toString());
            }

            alert = "From: " + dispatcher_name + "\n" + alert;

            Bundle bl = new Bundle();
            bl.putString("title", "Message");
            bl.putString("msg_body", alert);
            bl.putBoolean("this_driver", false);
            bl.putInt("this_id", this_id);

            Intent intent = new Intent(GcmIntentService.this,
                    AlertReplyMessage.class);
            intent.putExtras(bl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            updateMsgLog(alert, false);
        } catch (Exception e) {
            Log.v(TAG + " " + "CUSTOMER_DISPATCHER_MESSAGE", e.toString());
        }
    }

    /**
     * Saves a numeric trip status for a known reservation and broadcasts it. A notification is
     * raised only for the four statuses matched below, and the incoming alert text is discarded
     * and replaced.
     */
    private void CUSTOMER_UPDATE_STATUS(Bundle bundle) {
        try {
            String alert = "";
            String Ref = "";
            String Status = "";
            if (bundle.containsKey("alert")) {
                alert = bundle.getString("alert");
            }

            if (bundle.containsKey("Ref")) {
                Ref = bundle.getString("Ref");
            }

            if (bundle.containsKey("Status")) {
                Status = bundle.getString("Status");
            }

            // Both Ref and Status must be present before anything is parsed or written.
            if (!Ref.isEmpty() && !Status.isEmpty()) {
                int refNo = 0;
                int status = 0;

                try {
                    // A Ref or Status that is not a number drops the update.
                    refNo = Integer.parseInt(Ref);
                    status = Integer.parseInt(Status);
                } catch (Exception e) {
                    Log.v(TAG + " " + "CUSTOMER_UPDATE_STATUS", e.toString());
                    return;
                }

                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this);
                if (mySQLiteHelper.existReservationID(refNo)) {
                    mySQLiteHelper.updateTripStatus(refNo, status);

                    updateUITripForStatus(refNo, status);

                    // Any status other than START, END, ON_LOCATION or ON_THE_WAY keeps alert
                    // empty, so the database and broadcast still change but no notification or log
                    // entry appears. For refNo 1234 and END, the text is Reservation Ref#:1234, a
                    // newline, then Your trip ended.
                    alert = "";
                    if (status == Common.STATUS.START) {
                        alert = "Reservation Ref#:" + refNo + "\n"
                                + "Your trip started";
                    } else if (status == Common.STATUS.END) {
                        alert = "Reservation Ref#:" + refNo + "\n"
                                + "Your trip ended";
                    } else if (status == Common.STATUS.ON_LOCATION) {
                        alert = "Reservation Ref#:" + refNo + "\n"
                                + "Your car is outside";
                    } else if (status == Common.STATUS.ON_THE_WAY) {
                        alert = "Reservation Ref#:" + refNo + "\n"
                                + "Your car is on the way";
                    }

                    if (!alert.isEmpty()) {
                        sendNotification("Message", alert);
                        updateMsgLog(alert, false);
                    }
                }
            }
        } catch (Exception e) {
            Log.v(TAG + " " + "CUSTOMER_UPDATE_STATUS", e.toString());
        }
    }

    /**
     * Handles driver positions that are not tied to a reservation. Nothing is written to the
     * database; a DriverLocation built from the id, the N name, status, lat and lng is broadcast
     * to MainActivity instead.
     */
    private void DRIVER_LOCATION(Bundle bundle) {
        try {
            String lat = "";
            String lng = "";
            String did = "";
            String status = "";
            String name = "";

            if (bundle.containsKey("lat")) {
                lat = bundle.getString("lat");
            }

            if (bundle.containsKey("lng")) {
                lng = bundle.getString("lng");
            }

            if (bundle.containsKey("did")) {
                did = bundle.getString("did");
            }

            if (bundle.containsKey("status")) {
                status = bundle.getString("status");
            }

            if (bundle.containsKey("N")) {
                name = bundle.getString("N");
            }

            if (!did.isEmpty() && !lat.isEmpty() && !lng.isEmpty()) {
                int driver_id = Util.parseInt(did, 0);
                int driver_status = Util.parseInt(status, 0);
                double driver_lat = Util.parseDouble(lat, 0);
                double driver_lng = Util.parseDouble(lng, 0);

                // Whatever Util.parseInt and Util.parseDouble return, the message is dropped when
                // the driver id or either coordinate comes out as 0; status may be 0 or absent.
                if (driver_id != 0 && driver_lat != 0 && driver_lng != 0) {
                    updateUIDriverLocation(new DriverLocation(driver_id, name,
                            driver_status, driver_lat, driver_lng));
                }
            }
        } catch (Exception e) {
            Log.v(TAG + " " + "DRIVER_LOCATION", e.toString());
        }
    }

    /**
     * Runs on the worker thread of onHandleIntent, so the ETA request blocks no screen and the wake
     * lock is held until the work is done.
     */
    private void CUSTOMER_DISPATCH(final Bundle bundle) {
        displayDriverInfo(bundle);
    }

    /**
     * Reads dispatch details from single-letter extras and writes them onto the reservation. It
     * then requests a travel-time estimate from the driver to the pickup point and opens
     * PromptDriverDialog with the result. An exception outside the inner catches ends in
     * HandleMsg's catch, and then no dialog opens.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void displayDriverInfo(Bundle bundle) {
        String alert = "";
        String Ref = "";
        String driverID = "";
        String driverName = "";
        String driverTell = "";
        String driverAvatar = "";
        String vehModel = "";
        String vehColor = "";
        String vehPlate = "";
        String driverLocation = "";

        if (bundle.containsKey("alert")) {
            alert = bundle.getString("alert");
        }

        if (bundle.containsKey("Ref")) {
            Ref = bundle.getString("Ref");
        }

        if (bundle.containsKey("ID")) {
            driverID = bundle.getString("ID");
        }

        if (bundle.containsKey("N")) {
            driverName = bundle.getString("N");
        }

        if (bundle.containsKey("T")) {
            driverTell = bundle.getString("T");
        }

        if (bundle.containsKey("A")) {
            driverAvatar = bundle.getString("A");
        }

        if (bundle.containsKey("M")) {
            vehModel = bundle.getString("M");
        }

        if (bundle.containsKey("C")) {
            vehColor = bundle.getString("C");
        }

        if (bundle.containsKey("P")) {
            vehPlate = bundle.getString("P");
        }

        if (bundle.containsKey("L")) {
            driverLocation = bundle.getString("L");
        }

        // Ref and ID fall back to 0 when absent or non-numeric; refNo 0 then goes through
        // existReservationID like any other id.
        int refNo = 0;
        int drID = 0;

        if (!Ref.isEmpty()) {
            try {
                refNo = Integer.parseInt(Ref);
            } catch (Exception e) {
                Log.v(TAG + " " + "displayDriverInfo", e.toString());
            }
        }

        if (!driverID.isEmpty()) {
            try {
                drID = Integer.parseInt(driverID);
            } catch (Exception e) {
                Log.v(TAG + " " + "displayDriverInfo", e.toString());
            }
        }

        double lat = 0;
        double lng = 0;
        // L holds latitude and longitude joined by a semicolon, so 43.65;-79.38 gives lat 43.65
        // and lng -79.38. A value with no semicolon or with three parts leaves both at 0. A bad
        // first number also leaves both at 0, while a bad second number after a good first leaves
        // lat set and lng at 0.
        if (!driverLocation.isEmpty() && driverLocation.indexOf(";") != -1) {
            String[] arr = driverLocation.split(";");
            if (arr.length == 2) {
                try {
                    lat = Double.parseDouble(arr[0]);
                    lng = Double.parseDouble(arr[1]);
                } catch (Exception e) {
                    Log.v(TAG + " " + "displayDriverInfo", e.toString());
                }
            }
        }

        final MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this);
        // Nothing is stored, broadcast or shown unless the reservation already exists in the local
        // database.
        if (mySQLiteHelper.existReservationID(refNo)) {
            mySQLiteHelper.updateTripDispatcherInfo(refNo, drID, driverName,
                    driverTell, driverAvatar, lat, lng, vehModel, vehColor,
                    vehPlate);
            // This broadcast goes out before the ETA request, so it is sent even when the lookup
            // below fails.
            updateUITripForDispatch(refNo);

            String eta = "";

            try {
                // The array is read as latitude at index 0 and longitude at index 1. The estimate
                // runs from the driver position parsed above, which is 0,0 when L was unusable.
                double[] arr = mySQLiteHelper.getPickupLocation(refNo);
                double pulat = arr[0];
                double pulng = arr[1];

                RequestETATask etaTask = new RequestETATask(this, lat, lng,
                        pulat, pulng);

                // executeOnExecutor is only available from HONEYCOMB, hence @TargetApi on this
                // method. In both branches get() blocks the calling thread, the service's worker
                // thread, until the ETA task returns. If it throws, eta stays empty and the dialog
                // still opens.
                if (Util.isApiForAsynTask()) {
                    eta = etaTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
                            .get();
                } else {
                    eta = etaTask.execute().get();
                }

            } catch (Exception e) {
                Log.v(TAG + " " + "displayDriverInfo", e.toString());
            }

            // est carries the estimate text, or an empty string when the lookup failed; ref
            // carries the reservation number as an int.
            Intent intent = new Intent(GcmIntentService.this,
                    PromptDriverDialog.class);
            intent.putExtra("alert", alert);
            intent.putExtra("ref", refNo);
            intent.putExtra("driver_name", driverName);
            intent.putExtra("driver_tell", driverTell);
            intent.putExtra("driver_avatar", driverAvatar);
            intent.putExtra("veh_model", vehModel);
            intent.putExtra("veh_color", vehColor);
            intent.putExtra("veh_plate", vehPlate);
            intent.putExtra("est", eta);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

            Log.v(TAG + " " + "displayDriverInfo", "PromptDriverDialog");
        } else {
            Log.v(TAG + " " + "displayDriverInfo", "refNo invalid");
        }
    }

    /**
     * Shows a wait-time alert for a known reservation, with the reference appended to the text and
     * the number passed as book_id. An unknown or unparsable Ref is only logged.
     */
    private void CUSTOMER_WAIT_TIME(Bundle bundle) {
        try {
            String alert = "";
            String Ref = "";
            if (bundle.containsKey("alert")) {
                alert = bundle.getString("alert");
            }

            if (bundle.containsKey("Ref")) {
                Ref = bundle.getString("Ref");
            }

            int refNo = 0;

            if (!Ref.isEmpty()) {
                try {
                    refNo = Integer.parseInt(Ref);
                } catch (Exception e) {
                    Log.v(TAG + " " + "CUSTOMER_WAIT_TIME", e.toString());
                }
            }

            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this);
            // update the message log too
            if (mySQLiteHelper.existReservationID(refNo)) {
                // For alert Driver delayed and refNo 55, the body becomes Driver delayed, a
                // newline, then Reservation Ref#:55, and this same text is logged.
                alert += "\n";
                alert += "Reservation Ref#:" + refNo;

                Bundle bl = new Bundle();
                bl.putString("title", "Message");
                bl.putString("msg_body", alert);
                bl.putInt("book_id", refNo);

                Intent intent = new Intent(GcmIntentService.this,
                        AlertWaitTimeDialog.class);
                intent.putExtras(bl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                updateMsgLog(alert, false);
            } else {
                Log.v(TAG + " " + "CUSTOMER_WAIT_TIME", "refNo invalid");
            }
        } catch (Exception e) {
            Log.v(TAG + " " + "CUSTOMER_WAIT_TIME", e.toString());
        }
    }

    private void CUSTOMER_SUSPEND(Bundle bundle) {
        int suspend_status = 0;

        try {
            String alert = "";
            String suspended = "";
            if (bundle.containsKey("alert")) {
                alert = bundle.getString("alert");
            }

            if (bundle.containsKey("suspend")) {
                suspended = bundle.getString("suspend");
            }

            // Only the exact string 1 sets suspend_status. Any other value, including an absent
            // key, leaves it at 0 and sends the home.suspend broadcast below.
            if (suspended.equals("1")) {
                suspend_status = 1;
            }

            if (suspend_status == 0) {
                // suspend the app
                suspendTheApp();
            }

            // A non-empty alert is notified and logged whether or not the suspend broadcast was
            // sent.
            if (!alert.isEmpty()) {
                sendNotification("Suspend", alert);
                updateMsgLog(alert, false);
            }
        } catch (Exception e) {
            Log.v(TAG + " " + "CUSTOMER_SUSPEND", e.toString());
        }
    }

    /**
     * Asks getRunningTasks(1) for only the topmost task and compares its top activity's package
     * with this app's. An empty list or any exception yields false.
     */
    private boolean isAppForeground(Context context) {
        boolean result = false;
        try {

            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
            if (!task.isEmpty()) {
                ComponentName topActivity = task.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.v(TAG + " " + "isAppForeground", e.toString());
        }
        return result;
    }

    private void sendNotification(String title, String msgbody) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg_body", msgbody);

        // The status-bar route is taken only when the app is not on top and MainActivity.myForm is
        // absent or finishing. Otherwise AlertNotification opens at once.
        if (isAppForeground(GcmIntentService.this) == false
                && (null == MainActivity.myForm || MainActivity.myForm
                        .isFinishing())) {
            Intent intent = new Intent(GcmIntentService.this,
                    AlertNotification.class);
            intent.putExtras(bundle);
            // This intent is launched later through the notification's PendingIntent. SINGLE_TOP
            // reuses an AlertNotification already on top of its task instead of stacking another
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            addNotificationIcon(intent, msgbody);
        } else {
            Intent intent = new Intent(GcmIntentService.this,
                    AlertNotification.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }

    /**
     * Posts a notification whose tap launches the given intent. The title is the app name, and the
     * full alert serves as big text, content text and ticker. Sound is the default notification
     * ringtone, only vibration comes from the defaults, and auto-cancel removes the notification
     * once tapped.
     */
    private void addNotificationIcon(Intent intent, String alert) {
        try {
            int requestID = NOTIFICATION_ID++;
            Log.v(TAG + " " + "PushNotification", "requestID:" + requestID);

            Uri uri_alert = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent. Because the
            // request code is new each time, earlier notifications keep their own message text.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(), requestID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(alert));
            builder.setContentText(alert);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setSound(uri_alert);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(alert);
            builder.setContentIntent(contentIntent);

            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(requestID, builder.build());

        } catch (Exception e) {
            Log.v(TAG + " " + "PushNotification", e.toString());
        }
    }

    /**
     * Stores one message-log row stamped with Util.GetDateNow(); every caller here passes out as
     * false, which marks the text as received. Empty text is skipped, and only a positive insert
     * result triggers the home.new.msglog broadcast.
     */
    private void updateMsgLog(String text, boolean out) {
        try {
            if (!text.isEmpty()) {
                MsgLog log = new MsgLog();
                log.setMsg(text);
                log.setDate(Util.GetDateNow());
                log.setOut(out);

                MySQLiteHelper db = new MySQLiteHelper(this);
                long insert = db.addMsgLog(log);
                Log.v(TAG + " " + "updateMsgLog", "insert:" + insert);

                // notify the home activity to update the UI
                if (insert > 0) {
                    updateUIMsgLog();
                }
            }
        } catch (Exception e) {
            Log.v(TAG + " " + "updateMsgLog", e.toString());
        }
    }

    /**
     * The trip broadcasts share TripTrackerActivity.INTENT_FILTER_INFO and differ only in the keys
     * extra and payload; setPackage limits delivery to receivers in this app.
     */
    private void updateUITripForStatus(int refNo, int status) {
        Intent intent = new Intent(TripTrackerActivity.INTENT_FILTER_INFO);
        intent.putExtra("keys", "trip.update.status");
        intent.putExtra("ref", refNo);
        intent.putExtra("status", status);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Carries only the reference number. Its one caller has already written the dispatch details
     * to the database before sending it.
     */
    private void updateUITripForDispatch(int refNo) {
        Intent intent = new Intent(TripTrackerActivity.INTENT_FILTER_INFO);
        intent.putExtra("keys", "trip.new.assign");
        intent.putExtra("ref", refNo);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void updateUITripForLocation(int refNo, double lat, double lng) {
        Intent intent = new Intent(TripTrackerActivity.INTENT_FILTER_INFO);
        intent.putExtra("keys", "trip.update.location");
        intent.putExtra("ref", refNo);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Goes to MainActivity's filter with keys home.suspend and no other payload.
     */
    private void suspendTheApp() {
        Intent intent = new Intent(MainActivity.INTENT_FILTER_INFO);
        intent.putExtra("keys", "home.suspend");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void updateUIMsgLog() {
        Intent intent = new Intent(MainActivity.INTENT_FILTER_INFO);
        intent.putExtra("keys", "home.new.msglog");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * DriverLocation is passed as a single extra, so it must be Parcelable or Serializable for
     * putExtra to accept it.
     */
    private void updateUIDriverLocation(DriverLocation driverLocation) {
        Intent intent = new Intent(MainActivity.INTENT_FILTER_INFO);
        intent.putExtra("keys", "home.driver.location");
        intent.putExtra("driver_location", driverLocation);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
