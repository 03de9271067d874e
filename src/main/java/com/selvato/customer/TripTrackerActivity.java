/*
 * Shows one booked trip on a Google map and keeps it current until it ends, is cancelled or the
 * screen closes. The trip's reference number comes from the launching intent's "ref" extra. The
 * trip is read from SQLite and bound to the text views, then drawn as markers and a route chosen
 * by trip status. After binding, the trip is updated from three sources: broadcasts on
 * INTENT_FILTER_INFO, a one-off driver-details request, and a repeating driver-location poll
 * driven by a Handler. The tripInfo field is the state all these paths write into before the
 * markers are redrawn. Cancelling goes from a reason dialog to a CancelTripTask and then a local
 * status change. onDestroy unregisters the receiver, stops the route request and the poll, and
 * removes the map fragment.
 */
package com.selvato.customer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvato.customer.asynctask.CancelTripTask;
import com.selvato.customer.asynctask.GetLastDriverLocationTask;
import com.selvato.customer.asynctask.PolylineTask;
import com.selvato.customer.dialog.EnterMessageDialog;
import com.selvato.customer.dialog.JAlertDialog;
import com.selvato.customer.dialog.SendMessageDialog;
import com.selvato.customer.gps.GPSTracker;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.imagecache.ImageLoader;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.obj.DriverClose;
import com.selvato.customer.obj.TripInfo;
import com.selvato.customer.restclient.RestDriverInfo;
import com.selvato.customer.sqlite.MySQLiteHelper;
import com.selvato.customer.utility.Common;
import com.selvato.customer.utility.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Handles clicks for its own back, cancel and SMS views by comparing the clicked view with the
 * stored fields.
 */
public class TripTrackerActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set in onResume and cleared in onDestroy, so it points at this screen only while it is
     * alive. It is null before the first resume and after destruction.
     */
    public static TripTrackerActivity myForm = null;
    /**
     * Action the receiver listens on, built from the simple class name as
     * "TripTrackerActivity.INTENT_FILTER_INFO". Senders must use exactly this action and put a
     * "keys" extra for the receiver to act.
     */
    public static final String INTENT_FILTER_INFO = TripTrackerActivity.class.getSimpleName() + ".INTENT_FILTER_INFO";
    /**
     * Uses getClass() rather than a literal, so a subclass logs under its own name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    private Button btnBack;
    private MySQLiteHelper mySQLiteHelper = null;
    private Button btnTripCancel;
    private LinearLayout viewDriver;
    private TextView txtRef;
    private TextView txtStatus;
    private TextView txtDriverName;
    private TextView txtVehModel, txtVehColor, txtVehPlate, txtDriverStatus;
    private TextView txtDuration, txtDistance;
    //indicate receive broadcast
    private boolean isBroadcastReceiver = false;
    //indicate tracking gps
    private GPSTracker gpsTracker = null;
    /**
     * Trip on screen. It stays null until bindTrip gets a non-null trip. Broadcast, poll and
     * driver-details results change this object in place, and the no-argument pinMarker reads it
     * when redrawing.
     */
    protected TripInfo tripInfo = null;
    //google map
    private GoogleMap mMap = null;
    /**
     * The three markers and the route line are kept so that later updates move, re-icon or remove
     * them instead of adding duplicates on the map.
     */
    private Marker markerDriver = null;
    private Marker markerPickup = null;
    private Marker markerDestination = null;
    private Polyline mPolyline = null;
    /**
     * Latest route request, kept so a running one can be cancelled before a new one starts and in
     * onDestroy.
     */
    private PolylineTask polylineTask = null;
    private ImageView btnTripSMS;
    private ImageLoader imageLoader = null;
    private ImageView imgPicture;
    /**
     * Created in init on the UI thread, so runnables posted to it run on the main looper.
     */
    private Handler handler = null;
    /**
     * Poll interval in seconds, read once from the profile in init. onDelayed converts it to
     * milliseconds.
     */
    private int _driver_location_timer = 0;
    /**
     * Latest location request. A new request cancels this one if it is still running.
     */
    private GetLastDriverLocationTask driverLocationTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_tracker_layout);
        // The order matters. init creates the SQLite helper, GPS tracker, handler and views used
        // by every later step. The map is looked up before zooming and before the trip is loaded,
        // so the markers have a map to go on.
        init();
        setUpMapIfNeed();
        // Centres the camera on the device first. If the loaded trip has a pickup point, pinMarker
        // moves the camera there right after.
        ZoomLastLocation();
        // This can call finish() straight away when the intent carries no usable trip reference.
        onCallerIntent(getIntent());
    }

    private void init() {
        mySQLiteHelper = new MySQLiteHelper(this);
        gpsTracker = new GPSTracker(this);
        handler = new Handler();
        // Read only here, so a later change to the profile value has no effect on a screen that is
        // already open.
        _driver_location_timer = JsonProfile.getTimerDriverLocation(this);
        btnBack = (Button) findViewById(R.id.btnCancelForm);
        btnBack.setOnClickListener(this);
        btnTripSMS = (ImageView) findViewById(R.id.btnTripSMS);
        btnTripCancel = (Button) findViewById(R.id.btnTripCancel);
        // Hidden until bindTrip shows or hides it from the trip status, so a trip that fails to
        // load never offers cancel.
        btnTripCancel.setVisibility(View.GONE);
        btnTripCancel.setOnClickListener(this);
        btnTripSMS.setOnClickListener(this);
        viewDriver = (LinearLayout) findViewById(R.id.viewTripDriver);
        txtDuration = (TextView) findViewById(R.id.txtTripDuration);
        txtDistance = (TextView) findViewById(R.id.txtTripDistance);
        // Duration and distance are shown only when an estimate route returns (see drawPolylines).
        txtDuration.setVisibility(View.GONE);
        txtDistance.setVisibility(View.GONE);
        imgPicture = (ImageView) findViewById(R.id.imgTripDriverPicture);
        imageLoader = new ImageLoader(this);
        txtRef = (TextView) findViewById(R.id.txtTripRefNo);
        txtStatus = (TextView) findViewById(R.id.txtTripStatus);
        txtDriverName = (TextView) findViewById(R.id.txtTripDriverName);
        //driver status
        txtDriverStatus = (TextView) findViewById(R.id.txtTripDriverStatus);
        txtVehModel = (TextView) findViewById(R.id.txtTripCarModel);
        txtVehColor = (TextView) findViewById(R.id.txtTripCarColor);
        txtVehPlate = (TextView) findViewById(R.id.txtTripCarPlate);
        TextView lblTripCarModel = (TextView) findViewById(R.id.lblTripCarModel);
        TextView lblTripCarColor = (TextView) findViewById(R.id.lblTripCarColor);
        TextView lblTripCarPlate = (TextView) findViewById(R.id.lblTripCarPlate);
        Util.setLayoutFont(this, false, lblTripCarModel, lblTripCarColor, lblTripCarPlate);
        Util.setLayoutFont(this, true, txtRef, txtStatus, txtDriverName, txtDriverStatus, txtVehModel, txtVehColor, txtVehPlate);
        Util.setLayoutFont(this, true, new Button[]{btnTripCancel});
        Util.setLayoutFont(this, false, new Button[]{btnBack});
        Util.setLayoutFont(this, true, txtDuration, txtDistance);
    }

    /**
     * Needs a nonzero int extra "ref". A missing extras bundle, a missing key or a value of 0 all
     * close the activity, so the screen never stays up with no trip requested.
     */
    private void onCallerIntent(Intent intent) {
        try {
            if (intent.getExtras() != null && intent.getExtras().containsKey("ref")) {
                int ref_no = intent.getExtras().getInt("ref", 0);
                // A "ref" that is present but 0 counts as no trip.
                if (ref_no == 0) {
                    finish();
                    return;
                }
                loadTrip(ref_no);
            } else {
                //no data, kill this
                finish();
            }
        } catch (Exception ex) {
            // Exceptions are only logged here, and the activity then stays open with nothing
            // bound.
            Log.v(TAG + " onCallerIntent", ex.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // Reference comparison, so only these three exact views are routed here.
        if (view == btnBack) {
            finish();
        } else if (view == btnTripCancel) {
            //cancel this trip
            dialogReasonCancelTrip();
        } else if (view == btnTripSMS) {
            sendMsgToDriver();
        }
    }

    /**
     * Runs from onCreate and again on every onResume. When the fragment or the map is null, mMap
     * keeps its previous value. Every drawing method checks mMap first, so a missing map only
     * skips drawing.
     */
    private void setUpMapIfNeed() {
        try {
            SupportMapFragment fragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map_trip);
            if (fragment != null) {
                // getMap() returns the map synchronously and can return null when the map is not
                // ready. That case is logged below.
                mMap = fragment.getMap();
                if (mMap != null) {
                    mMap.setMyLocationEnabled(true);
                } else {
                    Log.v(TAG + " setUpMapIfNeed", "GoogleMap NULL");
                }
            } else {
                Log.v(TAG + " setUpMapIfNeed", "SupportMapFragment NULL");
            }
        } catch (Exception ex) {
            Log.v(TAG + " setUpMapIfNeed", ex.toString());
        }
    }

    /**
     * Runs from onDestroy, after the state may already have been saved. A plain commit() would
     * throw IllegalStateException there, so commitAllowingStateLoss is used.
     */
    private void removeMap() {
        try {
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.map_trip);
            if (fragment != null) {
                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            Log.v(TAG + " RemoveMap", ex.toString());
        }
    }

    /**
     * Uses the GPS tracker's current fix. With no map or no fix, the camera is left alone.
     */
    private void ZoomLastLocation() {
        if (mMap != null) {
            //get current location
            Location location = gpsTracker.getLocation();
            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                //zoom Location
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Common.LEVEL_ZOOM));
            }
        }
    }

    /**
     * Looks up the trip by reference number in SQLite. bindTrip handles a null result by only
     * hiding the cancel button.
     */
    private void loadTrip(int refNo) {
        Log.v(TAG, "loadTrip:" + refNo);
        TripInfo trip = mySQLiteHelper.getTripInfo(refNo);
        bindTrip(trip);
    }

    /**
     * Called on the first load and whenever a broadcast asks for a reload, so it must be safe to
     * call more than once. The markers are reused, and updateLastDriverLocation drops any pending
     * poll before starting a new one.
     */
    private void bindTrip(final TripInfo trip) {
        if (trip != null) {
            tripInfo = trip;
            txtRef.setText("Ref#: " + trip.getRefNo());
            txtStatus.setText("Status: " + Util.getStatus(trip.getStatus()));
            Util.setStatusColor(this, txtStatus, trip.getStatus());
            //driver avatar
            String dravatar = trip.getDriverAvatar();
            // getDriverAvatar() must return non-null here. An empty value means no photo is
            // loaded, and whatever image was shown stays.
            if (!dravatar.isEmpty()) {
                String path = ParseHttp.getUrlDriverPhoto(dravatar);
                imageLoader.DisplayImage(path, imgPicture);
            }
            txtDriverName.setText(trip.getDriverName());
            // A driver status of -1 shows a blank line. Any other value is turned into text for a
            // normal account.
            txtDriverStatus.setText((trip.getDriverStatus() == -1) ? "" : Util.getDriverStatus(trip.getDriverStatus(), Common.DRIVER_ACCOUNT_STATUS.NORMAL));
            txtVehModel.setText(trip.getVehModel());
            txtVehColor.setText(trip.getVehColor());
            txtVehPlate.setText(trip.getVehPlate());
            //pin marker
            pinMarker(trip);
            //visibility cancel trip
            visibilityCancelTrip(trip.getStatus());
            //visibility driver info
            visibilityDriverInfo(trip.getStatus());
            // Starts both the one-off driver-details request and the repeating location poll for
            // this trip.
            updateLastDriverLocation();
        } else {
            // With no trip found, the previous tripInfo and its views are kept. Only the cancel
            // button is hidden.
            btnTripCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Cancel is offered only before the trip starts. For example, STANDBY, ASSIGNED or DISPATCHED
     * show the button, while START, END or CANCELLED hide it.
     */
    private void visibilityCancelTrip(int status) {
        if (status == Common.STATUS.START || status == Common.STATUS.END || status == Common.STATUS.CANCELLED) {
            btnTripCancel.setVisibility(View.GONE);//hide
        } else {
            btnTripCancel.setVisibility(View.VISIBLE);//show
        }
    }

    /**
     * The driver panel is hidden while no driver is on the way (STANDBY, ASSIGNED) and after a
     * cancel. It is shown for DISPATCHED and all later statuses, END included.
     */
    private void visibilityDriverInfo(int status) {
        if (status == Common.STATUS.STANDBY || status == Common.STATUS.ASSIGNED || status == Common.STATUS.CANCELLED) {
            viewDriver.setVisibility(View.GONE);//hide
        } else {
            viewDriver.setVisibility(View.VISIBLE);//show
        }
    }

    /**
     * Broadcast path for status-only changes. It updates the in-memory trip and the visibility
     * rules, but not the markers or the route. Those follow the new status on the next pinMarker
     * call, for example the next poll result.
     */
    private void updateOnlyStatusTrip(int status) {
        if (tripInfo != null) {
            tripInfo.setStatus(status);
            txtStatus.setText("Status: " + Util.getStatus(status));
            Util.setStatusColor(this, txtStatus, status);
            visibilityCancelTrip(status);
            visibilityDriverInfo(status);
        }
    }

    /**
     * Broadcast path for driver movement. It stores the new position and redraws the markers and
     * the route at once.
     */
    private void updateLocationTrip(double lat, double lng) {
        if (tripInfo != null) {
            tripInfo.setDriverLat(lat);
            tripInfo.setDriverLng(lng);
            pinMarker(tripInfo);
        }
    }

    /**
     * Form used by the async callbacks. It reads tripInfo at the moment the result arrives.
     */
    private void pinMarker() {
        try {
            if (tripInfo != null) {
                pinMarker(tripInfo);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws up to three markers from the trip's coordinates, then picks a route by status. A
     * latitude or longitude of exactly 0 counts as a missing point, so such a point gets no
     * marker, and any existing marker for it is removed.
     */
    private void pinMarker(TripInfo trip) {
        try {
            if (mMap != null && trip != null) {
                LatLng latPickup = null;
                if (trip.getPULat() != 0 && trip.getPULng() != 0) {
                    //latlng for pickup location
                    latPickup = new LatLng(trip.getPULat(), trip.getPULng());
                    // The camera is animated to the pickup point on every call that has one,
                    // including each driver-location update.
                    if (markerPickup != null) {
                        //update existing marker
                        markerPickup.setPosition(latPickup);
                    } else {
                        //create new marker
                        markerPickup = mMap.addMarker(new MarkerOptions()
                                .position(latPickup)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_customer)));
                    }
                    //move to marker pickup
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latPickup, Common.LEVEL_ZOOM));
                } else {
                    // Setting the field to null lets a later call that has coordinates create a
                    // fresh marker.
                    if (markerPickup != null) {
                        //no location for pickup, we need remove current marker pickup
                        markerPickup.remove();
                        markerPickup = null;
                    }
                }
                //draw marker destination
                LatLng latDes = null;
                // The destination marker's title is reset on every call, so a changed drop-off
                // address shows on an existing marker.
                if (trip.getDOLat() != 0 && trip.getDOLng() != 0) {
                    //latlng for destination location
                    latDes = new LatLng(trip.getDOLat(), trip.getDOLng());
                    if (markerDestination != null) {
                        //update existing marker
                        markerDestination.setPosition(latDes);
                        //update title 
                        markerDestination.setTitle(trip.getDOAdd());
                    } else {
                        //create new destination marker
                        markerDestination = mMap.addMarker(new MarkerOptions()
                                .position(latDes)
                                .title(trip.getDOAdd())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_point)));
                    }
                } else {
                    if (markerDestination != null) {
                        //no location for destination, we need remove current destination marker
                        markerDestination.remove();
                        markerDestination = null;
                    }
                }
                //draw marker for driver
                LatLng latDriver = null;
                // The driver icon follows the status and is set again on each update, because the
                // status can change between calls: the car icon for START and END, the driver pin
                // otherwise.
                if (trip.getDriverLat() != 0 && trip.getDriverLng() != 0) {
                    //trip status
                    final int status = trip.getStatus();
                    //latlng 
                    latDriver = new LatLng(trip.getDriverLat(), trip.getDriverLng());
                    if (markerDriver != null) {
                        //driver marker already exists -- update it
                        markerDriver.setPosition(latDriver);
                        //pin marker
                        if (status == Common.STATUS.START || status == Common.STATUS.END) {
                            markerDriver.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_on_car));
                        } else {
                            markerDriver.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_driver));
                        }
                    } else {
                        //create a new driver marker 
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latDriver);
                        //pin marker
                        if (status == Common.STATUS.START || status == Common.STATUS.END) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_on_car));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_driver));
                        }
                        markerDriver = mMap.addMarker(markerOptions);
                    }
                } else {
                    if (markerDriver != null) {
                        //remove existing driver marker
                        markerDriver.remove();
                        markerDriver = null;
                    }
                }
                //polylines
                boolean blnClearPolylines = false;
                int status = trip.getStatus();
                if (status == Common.STATUS.STANDBY || status == Common.STATUS.ASSIGNED) {
                    if (latPickup != null && latDes != null) {
                        //draw from pickup to destination
                        drawPolylines(latPickup, latDes, false);
                    } else {
                        blnClearPolylines = true;
                    }
                } else if (status == Common.STATUS.DISPATCHED || status == Common.STATUS.ON_LOCATION || status == Common.STATUS.ON_THE_WAY) {
                    if (latPickup != null && latDriver != null) {
                        //draw to pickup location
                        drawPolylines(latDriver, latPickup, true);
                    } else {
                        blnClearPolylines = true;
                    }
                } else if (status == Common.STATUS.START || status == Common.STATUS.END) {
                    if (latDes != null && latDriver != null) {
                        //draw to des location
                        drawPolylines(latDriver, latDes, false);
                    } else {
                        blnClearPolylines = true;
                    }
                } else {
                    blnClearPolylines = true;
                }
                // The line is cleared only when no route was requested. When a route is requested,
                // the old line stays until the new result replaces it in onResult.
                if (blnClearPolylines && mPolyline != null) {
                    //clear last polylines
                    mPolyline.remove();
                    mPolyline = null;
                }

            }
        } catch (Exception ex) {
            Log.v(TAG + " pinMarker", ex.toString());
        }
    }

    /**
     * TargetApi only quiets lint for executeOnExecutor, which is called only when
     * Util.isApiForAsynTask() allows it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void drawPolylines(LatLng latLngPU, LatLng latLngDO, final boolean blnEstimate) {
        try {
            // Only a request in RUNNING state is cancelled, so requests don't pile up behind each
            // other on the serial executor.
            if (polylineTask != null) {
                if (polylineTask.getStatus() == AsyncTask.Status.RUNNING) {
                    polylineTask.cancel(true);
                }
            }
            // Estimate labels are hidden while an estimate request is pending. Non-estimate
            // requests leave them as they are, so a value from an earlier estimate can stay
            // visible.
            if (blnEstimate) {
                txtDuration.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
            }
            polylineTask = new PolylineTask(this, latLngPU.latitude, latLngPU.longitude, latLngDO.latitude, latLngDO.longitude, true, blnEstimate) {

                @Override
                public void onResult(Boolean result, PolylineOptions lineOptions, String myDistance, String myDuration) {
                    // On failure nothing changes: the previous line and labels stay on screen.
                    if (result) {
                        if (blnEstimate) {
                            txtDuration.setText(myDuration);
                            txtDistance.setText(myDistance);
                            txtDuration.setVisibility(View.VISIBLE);
                            txtDistance.setVisibility(View.VISIBLE);
                        }
                        if (mMap != null && lineOptions != null) {
                            // The old line is removed before the new one is added, so at most one
                            // route is on the map.
                            if (mPolyline != null) {
                                //clear last polylines
                                mPolyline.remove();
                            }
                            mPolyline = mMap.addPolyline(lineOptions);
                        }
                    }
                }
            };
            if (Util.isApiForAsynTask()) {
                // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time across the whole process, so
                // this request queues behind other serial tasks, such as the cancel and location
                // tasks started in this class.
                polylineTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                polylineTask.execute();
            }
        } catch (Exception ex) {
            Log.v(TAG + " drawPolylines", ex.toString());
        }
    }

    /**
     * Called from onDestroy. Only a request in RUNNING state is cancelled.
     */
    private void cancelDrawPolylines() {
        if (polylineTask != null) {
            if (polylineTask.getStatus() == AsyncTask.Status.RUNNING) {
                polylineTask.cancel(true);
            }
        }
    }

    /**
     * Does nothing without a bound trip. The reference number is captured when the dialog opens,
     * so the cancel targets that trip even if tripInfo is replaced before submit.
     */
    private void dialogReasonCancelTrip() {
        try {
            if (tripInfo != null) {
                final int book_id = tripInfo.getRefNo();
                EnterMessageDialog dialogEnter = new EnterMessageDialog(this) {

                    // Sends the cancel as soon as a reason is submitted and closes the dialog
                    // without waiting for the server reply.
                    @Override
                    public void OnResult(EnterMessageDialog dialog, String message) {
                        //cancel
                        doCancelTrip(book_id, message);
                        //close dialog message
                        dialog.dismiss();
                    }
                };
                dialogEnter.setJTitle(getResources().getString(R.string.cancel_reservation));
                dialogEnter.setJHintText(getResources().getString(R.string.enter_your_reason));
                dialogEnter.setJLableOK(getResources().getString(R.string.submit));
                dialogEnter.show();
            }
        } catch (Exception ex) {
            Log.v(TAG + " dialogReasonCancelTrip", ex.toString());
        }
    }

    /**
     * On success, the local row is marked CANCELLED. The server message and any fee are then
     * shown, or the screen closes if the message is empty. On failure, a non-empty message is
     * shown in an alert and the screen stays open.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void doCancelTrip(final int book_id, final String reason) {
        try {
            CancelTripTask task = new CancelTripTask(this, book_id, reason) {

                @Override
                public void OnResult(Boolean result, String message, String cancel_fee) {
                    if (result) {
                        updateCancelTrip(book_id);
                        // message must be non-null here. An empty string is treated as "nothing to
                        // tell the user".
                        if (!message.isEmpty()) {
                            showResultCancelFee(message, cancel_fee);
                        } else {
                            finish();
                        }
                    } else {
                        if (!message.isEmpty()) {
                            Util.JAlert(TripTrackerActivity.this, message);
                        }
                    }
                }
            };
            if (Util.isApiForAsynTask()) {
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                task.execute();
            }
        } catch (Exception ex) {
            Log.v(TAG + " doCancelTrip", ex.toString());
        }
    }

    /**
     * Only the SQLite row changes. The in-memory trip and views are not updated, because the
     * screen closes next, either at once or when the fee dialog is closed.
     */
    private void updateCancelTrip(int book_id) {
        try {
            mySQLiteHelper.updateTripStatus(book_id, Common.STATUS.CANCELLED);
        } catch (Exception ex) {
            Log.v(TAG + " updateCancelTrip", ex.toString());
        }
    }

    /**
     * Adds the fee on a new line when there is one. For example, "Trip cancelled" with fee "5"
     * becomes "Trip cancelled\nCancel Fee: $5". An empty fee leaves the message unchanged.
     */
    private void showResultCancelFee(String message, String cancel_fee) {
        if (!cancel_fee.isEmpty()) {
            message += "\n";
            message += "Cancel Fee: $" + cancel_fee;
        }
        // A CLOSE-type alert. Only the close handler acts, and it dismisses the dialog and ends
        // the tracker.
        JAlertDialog dialog = new JAlertDialog(this, message, JAlertDialog.TYPE_JALERT.CLOSE) {

            @Override
            public void OnJOkClick(JAlertDialog jAlertDialog) {
            }

            @Override
            public void OnJCloseClick(JAlertDialog jAlertDialog) {
                jAlertDialog.dismiss();
                finish();//close trip tracker
            }

            @Override
            public void OnJCancelClick(JAlertDialog jAlertDialog) {
            }
        };
        dialog.show();
    }

    /**
     * Tells MainActivity the trip is complete through its own broadcast action, with key
     * "home.trip.complete", then closes this screen.
     */
    private void onTripComlete() {
        Intent intent = new Intent(MainActivity.INTENT_FILTER_INFO);
        intent.putExtra("keys", "home.trip.complete");
        sendBroadcast(intent);
        finish();
    }

    ////////////////////////////////////
    ///////get driver info from url/////////
    //////////////////////////////////////    
    private void updateDriverLocationForRequest(int book_id, double driverLat, double driverLng, int driverStatus, boolean delayed) {
        // Writes a poll result into memory and into SQLite. When delayed is true it schedules the
        // next poll. The catch block also reschedules, so a storage or view error does not stop
        // the polling loop.
        try {
            //update current trip info 
            if (tripInfo != null) {
                tripInfo.setDriverLat(driverLat);
                tripInfo.setDriverLng(driverLng);
                tripInfo.setDriverStatus(driverStatus);
                // The same -1-means-blank rule as in bindTrip.
                txtDriverStatus.setText((tripInfo.getDriverStatus() == -1) ? "" : Util.getDriverStatus(tripInfo.getDriverStatus(), Common.DRIVER_ACCOUNT_STATUS.NORMAL));
            }
            //update driver location
            mySQLiteHelper.updateTripDriverLocation(book_id, driverLat, driverLng, driverStatus);
            //is delayed
            if (delayed) {
                onDelayed();
            }
        } catch (Exception ex) {
            Log.v(TAG + " updateDriverLocation", ex.toString());
            if (delayed) {
                onDelayed();
            }
        }
    }

    /**
     * One-off fetch of full driver details, made only when the bound trip has a driver id above 0.
     * On success it refreshes the views, the SQLite row and the markers. Errors and empty results
     * are ignored, and any exception is swallowed.
     */
    private void requestFirstDriverLocation() {
        try {
            if (tripInfo != null && tripInfo.getDriverID() > 0) {
                //get driver info again
                RestDriverInfo rest = new RestDriverInfo(this, tripInfo.getDriverID()) {

                    @Override
                    public void OnRequestBegin() {
                    }

                    @Override
                    public void OnRequestNothing() {
                    }

                    @Override
                    public void OnRequestEndedWithError(String message) {
                    }

                    @Override
                    public void OnRequestCompleted(DriverClose driver) {
                        // A null driver or a trip that was never bound skips the whole update.
                        if (driver != null && tripInfo != null) {
                            tripInfo.setDriverLat(driver.getDriverLat());
                            tripInfo.setDriverLng(driver.getDriverLng());
                            tripInfo.setDriverAvatar(driver.getDriverAvatar());
                            tripInfo.setDriverStatus(driver.getDriverStatus());
                            tripInfo.setDriverName(driver.getDriverName());
                            tripInfo.setDriverTell(driver.getDriverTell());
                            tripInfo.setVehColor(driver.getCarColor());
                            tripInfo.setVehPlate(driver.getCarPlate());
                            tripInfo.setVehModel(driver.getCarModel());
                            //show driver info on ui
                            txtDriverName.setText(tripInfo.getDriverName());
                            txtDriverStatus.setText((tripInfo.getDriverStatus() == -1) ? "" : Util.getDriverStatus(tripInfo.getDriverStatus(), Common.DRIVER_ACCOUNT_STATUS.NORMAL));
                            txtVehModel.setText(tripInfo.getVehModel());
                            txtVehColor.setText(tripInfo.getVehColor());
                            txtVehPlate.setText(tripInfo.getVehPlate());
                            //driver avatar
                            String dravatar = tripInfo.getDriverAvatar();
                            // As in bindTrip, an empty avatar keeps the current image.
                            if (!dravatar.isEmpty()) {
                                String path = ParseHttp.getUrlDriverPhoto(dravatar);
                                imageLoader.DisplayImage(path, imgPicture);
                            }
                            //update driver info sqlite 
                            mySQLiteHelper.updateTripDriverInfo(
                                    tripInfo.getRefNo(),
                                    tripInfo.getDriverID(),
                                    tripInfo.getDriverName(),
                                    tripInfo.getDriverTell(),
                                    tripInfo.getDriverAvatar(),
                                    tripInfo.getDriverLat(),
                                    tripInfo.getDriverLng(),
                                    tripInfo.getVehModel(),
                                    tripInfo.getVehColor(),
                                    tripInfo.getVehPlate());

                            //pin marker 
                            pinMarker();
                        }
                    }
                };
                rest.doInBackground();
            }
        } catch (Exception ex) {
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void requestDriverLocation(final boolean delayed) {
        try {
            if (tripInfo != null) {
                //stop current task
                if (driverLocationTask != null && driverLocationTask.getStatus() == AsyncTask.Status.RUNNING) {
                    driverLocationTask.cancel(true);
                }
                //driver id
                final int driver_id = tripInfo.getDriverID();
                //book id
                final int book_id = tripInfo.getRefNo();
                //run new task
                driverLocationTask = new GetLastDriverLocationTask(this, driver_id) {

                    @Override
                    public void OnResult(Boolean result, String message, double lat, double lng, int driver_status) {
                        if (result) {
                            updateDriverLocationForRequest(book_id, lat, lng, driver_status, delayed);
                            // Redraws the markers after the stored position changes. The route is
                            // recomputed from the updated tripInfo.
                            pinMarker();
                        } else if (delayed) {
                            // a failed request still schedules the next one
                            onDelayed();
                        }
                    }
                };
                driverLocationTask.setJWait(false);
                if (Util.isApiForAsynTask()) {
                    driverLocationTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    driverLocationTask.execute();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops both an in-flight request and any pending scheduled poll. onDestroy calls it so the
     * loop stops once the screen is gone.
     */
    private void cancelGetDriveLocation() {
        try {
            if (driverLocationTask != null && driverLocationTask.getStatus() == AsyncTask.Status.RUNNING) {
                driverLocationTask.cancel(true);
            }
            handler.removeCallbacks(runnable);
        } catch (Exception ex) {
            Log.v(TAG + " cancelGetDriveLocation", ex.toString());
        }
    }

    /**
     * A single shared instance, so handler.removeCallbacks can find and drop any pending post of
     * it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            //request the last location from driver
            requestDriverLocation(true);
        }
    };
    
    /**
     * Restarts polling from scratch. It drops any pending post, then runs the runnable directly on
     * the current thread, so the first location request starts without waiting. Later requests are
     * spaced by onDelayed.
     */
    private void updateLastDriverLocation(){
        try{
            //request first time
            requestFirstDriverLocation();
            //remove runnable
            handler.removeCallbacks(runnable);
            //request the last location on driver
            runnable.run();
        }catch(Exception ex){
            Log.v(TAG + " updateLastDriverLocation", ex.toString());
        }
    }

    /**
     * Seconds are converted to milliseconds. For example, a timer of 15 posts the next request
     * 15000 ms later, and a timer of 0 posts it to run as soon as the looper is free.
     */
    private void onDelayed() {
        //request the last location from driver
        handler.postDelayed(runnable, _driver_location_timer * 1000);
    }

    ///////////////////////////////
    //////SEND MESSAGE////////////////////////
    ///////////////////////////////
    private void sendMsgToDriver() {
        // Opens the message dialog for the current driver's id. Without a bound trip it only logs.
        if (tripInfo != null) {
            SendMessageDialog dialog = new SendMessageDialog(this, tripInfo.getDriverID(), true);
            dialog.show();
        } else {
            Log.v(TAG, "sendMsgToDriver NULL");
        }
    }

    /**
     * Runs on every resume. The flag in registerBroadcast keeps the receiver from being registered
     * twice. It stays registered while paused and is removed only in onDestroy. The map is looked
     * up again in case it was not ready before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myForm = this;
        //register broadcast listener
        registerBroadcast();
        //setup map
        setUpMapIfNeed();
    }

    /**
     * Clears the static reference, then stops every source of later work: broadcasts, the route
     * request, and the location request and its scheduled repeats. Last, it removes the map
     * fragment.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myForm = null;
        //un register broadcast
        unRegisterBroadcast();
        //un polyline
        cancelDrawPolylines();
        //stop get driver  location
        cancelGetDriveLocation();
        //remove map fragment
        removeMap();
    }
    /////////////////////////////
    ///////Broadcast////////////////
    /////////////////////////////
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the "keys" extra. Intents without it, and unknown keys, are ignored.
            if (intent.hasExtra("keys")) {
                String key = intent.getExtras().getString("keys");
                Log.v(TAG, key);
                // A new assignment reloads only when it names a different trip, or when none is
                // bound. Reloading the same trip would restart the poll for nothing.
                if (key.equals("trip.new.assign")) {
                    //trip.new.assign , ref
                    int refNo = intent.getIntExtra("ref", 0);
                    if (refNo != 0) {
                        boolean bln_flag = false;
                        if (tripInfo == null) {
                            bln_flag = true;
                        } else if (tripInfo.getRefNo() != refNo) {
                            bln_flag = true;
                        }
                        if (bln_flag) {
                            //reload trip
                            loadTrip(refNo);
                        }
                    }
                } else if (key.equals("trip.update.status")) {
                    //trip.update.status, ref , status
                    int refNo = intent.getIntExtra("ref", 0);
                    int status = intent.getIntExtra("status", 0);
                    // END for the current trip completes it. Other statuses for the current trip
                    // update in place. A different trip with a non-END status is loaded and
                    // replaces the current one, and an END for another trip is ignored.
                    if (refNo != 0) {
                        if (tripInfo != null && tripInfo.getRefNo() == refNo) {
                            //complete trip or just update status
                            if (status == Common.STATUS.END) {
                                onTripComlete();
                            } else {
                                updateOnlyStatusTrip(status);
                            }
                        } else {
                            if (status != Common.STATUS.END) {
                                //reload trip
                                loadTrip(refNo);
                            }
                        }
                    }
                } else if (key.equals("trip.update.location")) {
                    //trip.update.location, ref , lat, lng 
                    int refNo = intent.getIntExtra("ref", 0);
                    double lat = intent.getDoubleExtra("lat", 0);
                    double lng = intent.getDoubleExtra("lng", 0);
                    // A location is applied only when it has a reference number, both coordinates
                    // are nonzero and it belongs to the trip on screen.
                    if (refNo != 0 && (lat != 0 && lng != 0)) {
                        if (tripInfo != null && tripInfo.getRefNo() == refNo) {
                            //update driver location
                            updateLocationTrip(lat, lng);
                        }
                    }
                }
            }
        }
    };

    /**
     * The flag makes repeated onResume calls register the receiver only once.
     */
    private void registerBroadcast() {
        if (!isBroadcastReceiver) {
            registerReceiver(broadcastReceiver, new IntentFilter(INTENT_FILTER_INFO));
            isBroadcastReceiver = true;
        }
    }

    /**
     * The flag guards unregisterReceiver, which throws IllegalArgumentException for a receiver
     * that is not registered, such as when the activity is destroyed before its first onResume.
     */
    private void unRegisterBroadcast() {
        if (isBroadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
            isBroadcastReceiver = false;
        }
    }
}
