/*
 * Fragment holding a booking form: pickup time, pickup and destination places, a vehicle, the
 * customer's name and phone, and a notes box. Taps on the two address fields go to the host
 * activity through OnBookingSelectedListener, and the host hands places back through SetPickPlace
 * and SetDestinationPlace. Submit first checks the chosen time, then starts a BookingTask with the
 * time reformatted to "yyyy-MM-dd HH:mm:ss", both places and the vehicle id kept in the vehicle
 * view's tag. Both places survive recreation through the saved state; onActivityCreated resets the
 * time to NOW and loads the profile and default vehicle.
 */
package com.selvato.customer.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.asynctask.BookingTask;
import com.selvato.customer.dialog.DialogDateTime;
import com.selvato.customer.dialog.DialogVehicles;
import com.selvato.customer.dialog.JAlertDialog;
import com.selvato.customer.json.JsonCustomer;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.obj.Place;
import com.selvato.customer.obj.ProfileLocal;
import com.selvato.customer.obj.Vehicle;
import com.selvato.customer.utility.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BookingFragment extends Fragment implements View.OnClickListener {

	protected final String TAG = getClass().getSimpleName();
	
    /**
     * "NOW" is both the text shown and the marker that getValueTimerBooking and CheckTimePush
     * compare against; any other text in txtBookingTime is parsed as "MM/dd/yyyy hh:mm a".
     */
    private final String TIME_DEFAULT = "NOW";

    private TextView txtBookingTime, txtBookingPickAddr, txtBookingDestAddr,
	txtBookingVeh, txtBookingMyInfoName, txtBookingMyInfoTell;

    private EditText txtBookingNotes;

    private Button btnBookingSubmit;

    private Activity context = null;

    /**
     * Set only when the host activity implements the interface, so every call site checks it for
     * null.
     */
    private OnBookingSelectedListener listener = null;

    /**
     * Both stay null until a place arrives and are passed to BookingTask as they are, null
     * included.
     */
    private Place pickPlace = null;
    private Place destinationPlace = null;

    // --------- MODEL ---------------------
    public interface OnBookingSelectedListener {
	/**
	 * Called when the pickup address is tapped; the host is expected to answer through
	 * SetPickPlace.
	 */
	public void onBookingPick();

	public void onBookingDestination();

	/**
	 * Called once a booking succeeds, either at once or after the success dialog is closed.
	 */
	public void onBookinginComlete();
    }

    // ---------- INIT ---------
    public BookingFragment() {

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	View rootView = inflater.inflate(R.layout.fragment_booking_layout, container, false);

	context = getActivity();

	init(rootView);

	// Must run after init, because SetPickPlace writes into txtBookingPickAddr. A recreated
	// fragment takes back the places chosen before.
	CallerIntent(savedInstanceState != null ? savedInstanceState : getArguments());
	// Only the saved state carries a destination; arguments supply just the pickup place, and
	// SetDestinationPlace ignores a null value.
	if (savedInstanceState != null) SetDestinationPlace(savedInstanceState.getParcelable("place_dest"));

	return rootView;
    }

    private void init(View rootView) {
	btnBookingSubmit = (Button) rootView.findViewById(R.id.btnBookingSubmit);
	txtBookingNotes = (EditText) rootView.findViewById(R.id.txtBookingNotes);

	TextView lblBookingTime = (TextView) rootView.findViewById(R.id.lblBookingTime);
	TextView lblBookingPickAddr = (TextView) rootView.findViewById(R.id.lblBookingPickAddr);
	TextView lblBookingDestAddr = (TextView) rootView.findViewById(R.id.lblBookingDestAddr);
	TextView lblBookingVehs = (TextView) rootView.findViewById(R.id.lblBookingVehs);
	TextView lblBookingMyInfo = (TextView) rootView.findViewById(R.id.lblBookingMyInfo);
	TextView lblBookingNotes = (TextView) rootView.findViewById(R.id.lblBookingNotes);

	// textview
	txtBookingTime = (TextView) rootView.findViewById(R.id.txtBookingTime);
	txtBookingPickAddr = (TextView) rootView.findViewById(R.id.txtBookingPickAddr);
	txtBookingDestAddr = (TextView) rootView.findViewById(R.id.txtBookingDestAddr);
	txtBookingVeh = (TextView) rootView.findViewById(R.id.txtBookingVehs);
	txtBookingMyInfoName = (TextView) rootView.findViewById(R.id.txtBookingMyInfoName);
	txtBookingMyInfoTell = (TextView) rootView.findViewById(R.id.txtBookingMyInfoTell);

	txtBookingTime.setOnClickListener(this);
	txtBookingPickAddr.setOnClickListener(this);
	txtBookingDestAddr.setOnClickListener(this);
	txtBookingVeh.setOnClickListener(this);
	btnBookingSubmit.setOnClickListener(this);

	// font label
	Util.setLayoutFont(context, false, lblBookingTime, lblBookingPickAddr, lblBookingDestAddr, lblBookingVehs,
		lblBookingMyInfo, lblBookingNotes);

	// font textview
	Util.setLayoutFont(context, true, txtBookingTime, txtBookingPickAddr, txtBookingDestAddr, txtBookingVeh,
		txtBookingMyInfoName, txtBookingMyInfoTell);
	// font edittext
	Util.setLayoutFont(context, false, new EditText[]{txtBookingNotes});
	// font button text
	Util.setLayoutFont(context, true, new Button[]{btnBookingSubmit});
    }

    /**
     * Reads "place_pick" from either the saved state or the fragment arguments; a key present with
     * a null value changes nothing because SetPickPlace skips null.
     */
    private void CallerIntent(Bundle bundle) {
	if (bundle != null && bundle.containsKey("place_pick")) {
	    Place place = bundle.getParcelable("place_pick");
	    SetPickPlace(place);
	}
    }

    @Override public void onAttach(Activity activity) {
	super.onAttach(activity);
	// If the host does not implement the interface, address taps and booking completion are
	// silently dropped.
	if (activity instanceof OnBookingSelectedListener) {
	    listener = (OnBookingSelectedListener) activity;
	}
    }

    @Override public void onDetach() {
        super.onDetach();
	listener = null;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
	// Either place may be null here, which CallerIntent and SetDestinationPlace both tolerate.
	outState.putParcelable("place_pick", pickPlace);
	outState.putParcelable("place_dest", destinationPlace);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

	// set Time default
	txtBookingTime.setText(TIME_DEFAULT);

	// The placeholder is only text; destinationPlace stays null until a real place is set.
	if (txtBookingDestAddr.getText().toString().isEmpty()) {
	    txtBookingDestAddr.setText("AS DIRECTION");
	}

	// load profile
	loadProfile();

	loadVehDefault();
    }

    // ============ Function =========
    @Override public void onClick(View v) {

	if (v == txtBookingTime) {
	    DialogTime();
	}

	if (v == txtBookingVeh) {
	    dialogVehicles();
	} else if (v == txtBookingPickAddr) {
	    if (listener != null) listener.onBookingPick();
	} else if (v == txtBookingDestAddr) {
	    if (listener != null) listener.onBookingDestination();
	} else if (v == btnBookingSubmit) {
	    postBooking();
	}
    }

    // set Pick Place
    public void SetPickPlace(Place place) {
	if (place != null) {
	    pickPlace = place;
	    txtBookingPickAddr.setText(place.getAddress());
	}
    }

    // set Destination Place
    public void SetDestinationPlace(Place place) {
	if (place != null) {
	    destinationPlace = place;
	    txtBookingDestAddr.setText(place.getAddress());
	}
    }

    /**
     * Turns the shown time into the server format: NOW gives the current time, and a picked value
     * such as one ending "02:30 PM" comes out ending "14:30:00". Text that fails to parse is
     * logged and also replaced by the current time.
     */
    private String getValueTimerBooking() {

	String value = txtBookingTime.getText().toString();
	if (value.isEmpty()) {
	    value = TIME_DEFAULT;
	    txtBookingTime.setText(TIME_DEFAULT);
	}

	String timeBook;

	if (value.equals(TIME_DEFAULT)) { // NOW
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    timeBook = sdf.format(Calendar.getInstance().getTime());
	} else {
	    try {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
		Calendar calBook = Calendar.getInstance();
		calBook.setTime(sdf.parse(value));

		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeBook = sdf.format(calBook.getTime());

	    } catch (Exception e) {
		Log.v(TAG + " getValueTimerBooking", e.toString());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeBook = sdf.format(Calendar.getInstance().getTime());
	    }
	}

	return timeBook;
    }

    private void postBooking() {

	// check time default || NOW
	if (CheckTimePush()) {
	    doBooking();
	} else {

	    JAlertDialog alertDialog = new JAlertDialog(context, context.getResources().getString(R.string.MSG_TIMER_BOOK_PAST), JAlertDialog.TYPE_JALERT.CANCEL_OK) {

		@Override public void OnJOkClick(final JAlertDialog jAlertDialog) {
		    jAlertDialog.dismiss();

		    // Setting NOW before doBooking makes getValueTimerBooking send the current time rather
		    // than the stale one; Cancel leaves everything unchanged.
		    txtBookingTime.setText(TIME_DEFAULT);
		    doBooking();
		}

		@Override public void OnJCloseClick(final JAlertDialog jAlertDialog) {}

		@Override public void OnJCancelClick(final JAlertDialog jAlertDialog) {
		    jAlertDialog.dismiss();
		}
	    };

	    alertDialog.show();
	}

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) private void doBooking() {

	// The tag holds an Integer written by loadVehDefault or the vehicle dialog; it is turned to
	// text and parsed with 0 as the fallback given to Util.parseInt.
	int vehID = Util.parseInt(String.valueOf(txtBookingVeh.getTag()), 0);
	String pickup_timer = getValueTimerBooking();

	BookingTask bookingTask = new BookingTask(context, pickup_timer, pickPlace, destinationPlace, vehID) {

	    // Success with a message shows the closing dialog, which notifies the host; success with
	    // an empty message notifies at once; a failure shows its message only if there is one.
	    @Override public void OnResult(Boolean rs, String msg) {
		if (rs) {

		    if (!msg.isEmpty()) {
			dialogComplete(msg);
		    } else if (listener != null) listener.onBookinginComlete();

		} else {
		    if (!msg.isEmpty()) {
			Util.JAlert(BookingFragment.this.context, msg);
		    }
		}

	    }
	};

	// Util.isApiForAsynTask picks the path; SERIAL_EXECUTOR runs booking tasks one after another.
	if (Util.isApiForAsynTask()) {
	    bookingTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	} else {
	    bookingTask.execute();
	}
    }

    private void dialogComplete(String msg) {
	JAlertDialog alertDialog = new JAlertDialog(context, msg, JAlertDialog.TYPE_JALERT.CLOSE) {

	    // This CLOSE-type dialog leaves OK and Cancel empty; only Close dismisses it and tells the
	    // host the booking is complete.
	    @Override public void OnJOkClick(JAlertDialog jAlertDialog) {}

	    @Override public void OnJCloseClick(JAlertDialog jAlertDialog) {
		jAlertDialog.dismiss();
		if (listener != null) listener.onBookinginComlete();
	    }

	    @Override public void OnJCancelClick(JAlertDialog jAlertDialog) {}
	};

	alertDialog.setJCancelable(false);
	alertDialog.show();
    }

    // load profile
    private void loadProfile() {
	JsonProfile jsonProfile = new JsonProfile(context);
	ProfileLocal profile = jsonProfile.GetProfile();

	if (profile != null) {
	    // Shows first and last name joined by one space; with no stored profile both fields keep
	    // their layout text.
	    txtBookingMyInfoName.setText(profile.getFName() + " " + profile.getLName());
	    txtBookingMyInfoTell.setText(profile.getPhoneNumber());
	}
    }

    // load default vehicle
    private void loadVehDefault() {
	try {
	    JsonCustomer jsonCustomer = new JsonCustomer(context);

	    Vehicle vehDefault = jsonCustomer.GetVehicleDeault();

	    // Without a default vehicle the field shows empty text and tag 0; any exception is logged
	    // and leaves the field as it was.
	    if (vehDefault == null) {
		vehDefault = new Vehicle(0, "");
	    }
	    txtBookingVeh.setText(vehDefault.getVehType());
	    txtBookingVeh.setTag(vehDefault.getVehID());
	} catch (Exception e) {
	    Log.v(TAG + " loadVehDefault", e.toString());
	}
    }

    // select vehicle
    private void dialogVehicles() {
	try {
	    int vehIDSelect = 0;
	    try {
		// A null or non-Integer tag makes this cast or unboxing throw, which is caught so the
		// dialog opens with 0 preselected.
		vehIDSelect = (Integer) txtBookingVeh.getTag();
	    } catch (Exception e) {
		Log.v(TAG + " dialogVehicles", e.toString());
	    }
	    DialogVehicles dialogVehicles = new DialogVehicles(context, vehIDSelect) {
		@Override public void onVehItemSelect(Vehicle veh) {
		    // A null selection keeps the current vehicle.
		    if (veh != null) {
			txtBookingVeh.setText(veh.getVehType());
			txtBookingVeh.setTag(veh.getVehID());
		    }
		}
	    };

	    dialogVehicles.show();

	} catch (Exception e) {
	    Log.v(TAG + " dialogVehicles", e.toString());
	}
    }

    // dialog select datetime
    private void DialogTime() {
	DialogDateTime dialog = new DialogDateTime(context) {

	    @Override public void SetNowClick(DialogDateTime dialog) {
		dialog.dismiss();
		txtBookingTime.setText(TIME_DEFAULT);
	    }

	    @Override public void SelectClick(DialogDateTime dialog, String strDateTime) {
		dialog.dismiss();
		// The string is stored as given; it must match "MM/dd/yyyy hh:mm a", or CheckTimePush
		// rejects it and getValueTimerBooking falls back to the current time.
		txtBookingTime.setText(strDateTime);
	    }
	};

	dialog.show();
    }

    // check time now push, - 3 min
    private boolean CheckTimePush() {

	String value = txtBookingTime.getText().toString();
	if (value.isEmpty()) {
	    value = TIME_DEFAULT;
	    txtBookingTime.setText(TIME_DEFAULT);
	}
	Boolean rs = true;

	if (!value.equals(TIME_DEFAULT)) { // NOT NOW
	    try {

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
		Calendar calBook = Calendar.getInstance();
		calBook.setTime(sdf.parse(value));

		Calendar calNow = Calendar.getInstance();
		calNow.add(Calendar.SECOND, -180);

		if (calBook.after(calNow)) {
		    rs = true;
		} else {
		    rs = false;
		}

	    } catch (Exception e) {
		Log.v(TAG + " CheckTimePush", e.toString());
		rs = false;
	    }
	}

	return rs;
    }
}
