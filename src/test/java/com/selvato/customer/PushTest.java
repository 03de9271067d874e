/*
 * Feeds GCM pushes through Device.push and deliver, which broadcast the intent, run
 * GcmIntentService on a worker thread and drain the main looper, then checks each collapse_key's
 * effect. The effects checked are started screens, local database rows, markers on maps and
 * requests reaching the backend. Most tests first sign a customer in so that home and the stored
 * session exist. The trip tests also seed a booking whose reference travels in "Ref". Work the
 * service posts to the main thread is only visible after the looper idles; the dispatch test uses
 * deliver and idles by hand to look in between.
 */
package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.selvato.customer.fragment.HomeFragment;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.obj.MsgLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each collapse key, pushed as the device delivers it, reaching its screen and store. */
@RunWith(AppTestRunner.class)
public class PushTest {
	/**
	 * The extra the pushes are sorted by; each test passes it first, followed by its value.
	 */
	private static final String KEY = "collapse_key";

	/**
	 * Returns the text of the newest log row, or "" when there are none, so an unlogged push fails
	 * an equality check instead of throwing.
	 */
	private static String lastLog() {
		java.util.ArrayList<MsgLog> logs = Device.db().getAllMsgLog();
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).getMsg();
	}

	/**
	 * The tracker's map fragment, whose markers hasMarkerAt reads.
	 */
	private static GoogleMap trackerMap(TripTrackerActivity tracker) {
		return ((SupportMapFragment) tracker.getSupportFragmentManager().findFragmentById(R.id.map_trip)).getMap();
	}

	/** Sends the reply from the reply screen a push opened; returns what the backend received. */
	private static String reply(String text) {
		// The push starts the reply screen from the app context, so it is followed from the app.
		// The text is then typed and sent, and the backend's messages are polled for up to 10 s.
		// All messages are returned as one string for the caller's field checks.
		AlertReplyMessage screen = Device.follow(Device.app(), AlertReplyMessage.class);
		Device.type(screen, R.id.txtAlertTextMessage, text);
		screen.findViewById(R.id.btnAlertSend).performClick();
		assertTrue(Device.waitFor(() -> String.valueOf(Device.backend().messages).contains(text), 10000));
		return String.valueOf(Device.backend().messages);
	}

	@Test
	public void infoMessageShowsAndIsLogged() throws Exception {
		// No customer is signed in here; the alert is still shown and logged.
		Device.push(KEY, "CUSTOMER_INFO_MESSAGE", "alert", "Roads closed downtown");
		AlertNotification screen = Device.follow(Device.app(), AlertNotification.class);
		assertEquals("Roads closed downtown", screen.getIntent().getStringExtra("msg_body"));
		assertEquals("Roads closed downtown", lastLog());
	}

	@Test
	public void driverMessageRepliesToTheDriver() throws Exception {
		Device.home(Device.customer("dan", true));
		Device.push(KEY, "CUSTOMER_DRIVER_MESSAGE", "alert", "I am at gate 2", "name", "Bo", "did", "11");
		// Driver messages are logged with a "From: <name>\n" prefix.
		assertEquals("From: Bo\nI am at gate 2", lastLog());
		// The reply carries the push's "did" value as driver_id.
		assertTrue(reply("Coming now").contains("\"driver_id\":\"11\""));
	}

	@Test
	public void dispatcherMessageRepliesToTheDispatcher() throws Exception {
		Device.home(Device.customer("dee", true));
		Device.push(KEY, "CUSTOMER_DISPATCHER_MESSAGE", "alert", "Car delayed", "name", "Desk", "did", "3");
		// Same flow as the driver case, but the reply is addressed to "dispatcher" instead of a
		// driver id.
		assertTrue(reply("Thanks, I wait").contains("\"to\":\"dispatcher\""));
	}

	@Test
	public void dispatchPromptsDriverAndOpensTracker() throws Exception {
		int ref = Device.backend().addBooking(Device.customer("pat", true), 0, 0);
		MainActivity home = Device.home("pat");
		TripTrackerActivity.myForm = null; // trackers of earlier tests are gone on this device
		// Uses deliver, not push, so nothing the service posted to the main thread has run yet
		// when the database row is checked.
		Device.deliver(KEY, "CUSTOMER_DISPATCH", "Ref", "" + ref, "ID", "12", "N", "Bo Chan", "M", "Camry", "C", "White",
				"P", "AB-123", "L", "13.7500;100.5300", "alert", "Driver assigned");
		// done on the service's worker thread (the ETA request too), before it lets the device sleep
		assertEquals("Bo Chan", Device.db().getTripInfo(ref).getDriverName());
		// Runs what the service posted, which is expected to start the driver prompt.
		shadowOf(Looper.getMainLooper()).idle();
		PromptDriverDialog prompt = Device.follow(Device.app(), PromptDriverDialog.class);
		assertTrue(Device.text(prompt, R.id.txtAlertDriverName).contains("Bo Chan"));
		assertTrue(Device.text(prompt, R.id.txtAlertVehPlate).contains("AB-123"));
		// The estimate only has to contain a digit.
		assertTrue(Device.text(prompt, R.id.txtAlertDriverEst).matches(".*[0-9].*"));
		prompt.findViewById(R.id.btnOKAS).performClick();
		// The OK button is expected to make home start the tracker for this reference, so the
		// intent is read from home.
		Device.waitFor(() -> false, 100);
		Intent tracker = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(TripTrackerActivity.class.getName(), tracker.getComponent().getClassName());
		assertEquals(ref, tracker.getIntExtra("ref", 0));
	}

	@Test
	public void statusUpdateChangesTripTrackerAndNotifies() throws Exception {
		int ref = Device.backend().addBooking(Device.customer("lou", true), 1, 11);
		// The controller is kept so that home's lifecycle can be stepped below.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, Device.signIn("lou", "pass1234")).setup();
		// Home is moved to drawer entry 5 first, so finding HomeFragment at the end shows that the
		// trip's end brought it back.
		Device.menu(home.get(), 5);
		TripTrackerActivity tracker = Device.tracker(ref);
		home.pause().saveInstanceState(new Bundle()).stop(); // the tracker covers home
		// Status "3" updates the stored trip and the open tracker's label, and starts an
		// AlertNotification naming the reference.
		Device.push(KEY, "CUSTOMER_UPDATE_STATUS", "Ref", "" + ref, "Status", "3");
		assertEquals(3, Device.db().getTripInfo(ref).getStatus());
		assertEquals("Status: Start Trip", Device.text(tracker, R.id.txtTripStatus));
		assertEquals("Reservation Ref#:" + ref + "\nYour trip started", Device.follow(Device.app(), AlertNotification.class).getIntent().getStringExtra("msg_body"));
		// the trip ends: the tracker closes, and home, stopped behind it, comes back on its map
		Device.push(KEY, "CUSTOMER_UPDATE_STATUS", "Ref", "" + ref, "Status", "4");
		// Status "4" finishes the tracker.
		assertTrue(tracker.isFinishing());
		home.restart().resume();
		assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
	}

	@Test
	public void waitTimeAcceptedOrDeclinedWithReason() throws Exception {
		int ref = Device.backend().addBooking(Device.customer("max", true), 1, 11);
		Device.home("max");
		// The dialog shows the alert with the reservation reference appended.
		Device.push(KEY, "CUSTOMER_WAIT_TIME", "Ref", "" + ref, "alert", "Driver needs 10 minutes");
		AlertWaitTimeDialog wait = Device.follow(Device.app(), AlertWaitTimeDialog.class);
		assertEquals("Driver needs 10 minutes\nReservation Ref#:" + ref, Device.text(wait, R.id.txtWTMessage));
		// Accepting sends wait_time_reply "1". Declining, below, asks for a reason in a dialog and
		// sends "0" along with it.
		wait.findViewById(R.id.btnWTOk).performClick();
		assertTrue(Device.waitFor(() -> "1".equals(Device.backend().booking(ref, "wait_time_reply")), 10000));

		Device.push(KEY, "CUSTOMER_WAIT_TIME", "Ref", "" + ref, "alert", "Driver needs 20 minutes");
		wait = Device.follow(Device.app(), AlertWaitTimeDialog.class);
		wait.findViewById(R.id.btnWTCancel).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtEnterValue)).setText("Too long");
		Device.dialogClick(R.id.btnEnterOk);
		assertTrue(Device.waitFor(() -> "Too long".equals(Device.backend().booking(ref, "wait_time_reason")), 10000));
		assertEquals("0", Device.backend().booking(ref, "wait_time_reply"));
	}

	@Test
	public void suspendClearsDataAndClosesHome() throws Exception {
		MainActivity home = Device.home(Device.customer("sue", true));
		// With "suspend" set to "1", home keeps running; with "0", home finishes and the customer
		// is signed out.
		Device.push(KEY, "CUSTOMER_SUSPEND", "suspend", "1", "alert", "Welcome back");
		assertFalse(home.isFinishing());
		Device.push(KEY, "CUSTOMER_SUSPEND", "suspend", "0", "alert", "Your account is suspended");
		assertTrue(Device.waitFor(home::isFinishing, 5000));
		assertFalse(JsonProfile.isLogged(Device.app()));
	}

	@Test
	public void tripDriverLocationMovesTheDriverPin() throws Exception {
		int ref = Device.backend().addBooking(Device.customer("ned", true), 5, 11);
		Device.home("ned");
		TripTrackerActivity tracker = Device.tracker(ref);
		// Waits for the tracker's own driver-location answer, so it can't arrive after the push
		// and overwrite the pushed latitude.
		Device.waitFor(() -> Device.db().getTripInfo(ref).getDriverLat() != 0, 10000); // the tracker's own request is in
		Device.push(KEY, "CUSTOMER_DRIVER_LOCATION", "Ref", "" + ref, "lat", "13.7401", "lng", "100.5302");
		// The pushed point is stored and pinned on the tracker's map.
		assertEquals(13.7401, Device.db().getTripInfo(ref).getDriverLat(), 1e-9);
		assertTrue(Device.hasMarkerAt(trackerMap(tracker), 13.7401, 100.5302));
		// zero coordinates are no location
		Device.push(KEY, "CUSTOMER_DRIVER_LOCATION", "Ref", "" + ref, "lat", "0", "lng", "100.5302");
		// The stored latitude keeps the earlier 13.7401.
		assertEquals(13.7401, Device.db().getTripInfo(ref).getDriverLat(), 1e-9);
	}

	@Test
	public void driverLocationPinsTheDriverOnHome() throws Exception {
		MainActivity home = Device.home(Device.customer("ole", true));
		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.holder_map_home)).getMap();
		// DRIVER_LOCATION carries no "Ref" and pins driver 77 on home's map.
		Device.push(KEY, "DRIVER_LOCATION", "did", "77", "lat", "13.7602", "lng", "100.4901", "status", "1", "N", "Jo");
		assertTrue(Device.hasMarkerAt(map, 13.7602, 100.4901));
		// A longitude of "0" places no pin.
		Device.push(KEY, "DRIVER_LOCATION", "did", "78", "lat", "13.7603", "lng", "0");
		assertFalse(Device.hasMarkerAt(map, 13.7603, 0));
	}

	@Test
	public void pushesForUnknownTripsOrWithoutFieldsChangeNothing() throws Exception {
		int ref = Device.backend().addBooking(Device.customer("una", true), 1, 11);
		Device.home("una");
		// Takes any pending started activity off the queue, so that assertNull below sees only
		// what these pushes start.
		Device.started();
		// Covers an unknown reference, a missing Status, unknown references for wait time and
		// dispatch, and a push with no collapse_key at all. None of them may change the stored
		// status or start an activity.
		Device.push(KEY, "CUSTOMER_UPDATE_STATUS", "Ref", "" + (ref + 999), "Status", "3");
		Device.push(KEY, "CUSTOMER_UPDATE_STATUS", "Ref", "" + ref);
		Device.push(KEY, "CUSTOMER_WAIT_TIME", "Ref", "" + (ref + 999), "alert", "Wait");
		Device.push(KEY, "CUSTOMER_DISPATCH", "Ref", "" + (ref + 999), "ID", "12", "N", "Bo");
		Device.push("alert", "no key");
		assertEquals(1, Device.db().getTripInfo(ref).getStatus());
		assertNull(Device.started());
	}
}
