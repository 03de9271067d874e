/*
 * Covers the home map, booking and the trip tracker against the test backend. Bookings are seeded
 * with Device.backend().addBooking(customer, status, driver id), read the way these tests rely on
 * it. Status 1 can still be cancelled, status 3 hides the cancel button, and the driver id picks
 * whose location and messages the tracker deals with. Screens are opened through Device helpers.
 * Results are read from the backend, the local trip database, dialogs and toasts.
 */
package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.selvato.customer.obj.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** Home, booking and the trip tracker. */
@RunWith(AppTestRunner.class)
public class TripsTest {

	@Test
	public void homePinsNearbyDriversAndOffersTheTrackerForAnOpenTrip() throws Exception {
		MainActivity home = Device.home(Device.customer("hal", true));
		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.holder_map_home)).getMap();
		// Two markers are expected once the nearby drivers have loaded, and the wait covers that
		// request.
		assertTrue(Device.waitFor(() -> map.markers.size() == 2, 10000));
		assertTrue(Device.hasMarkerAt(map, 13.7590, 100.5050));
		assertFalse(Device.hasMarkerAt(map, 13.7650, 100.5200)); // off duty
		// With no open trip the tracker button stays hidden and drawer item 0 only shows the
		// no-trip alert.
		assertEquals(View.GONE, home.findViewById(R.id.btnTripTracker).getVisibility());
		Device.menu(home, 0);
		assertEquals(Device.app().getString(R.string.MSG_NO_TRIP), Device.dialogText(R.id.txtAlertMessage));

		int ref = Device.backend().addBooking("hal", 1, 11);
		// A fresh home screen is needed to pick up the booking added after the first one loaded.
		MainActivity again = Device.home("hal");
		View button = again.findViewById(R.id.btnTripTracker);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The tracker is started with the booking reference in the int extra ref.
		assertEquals(ref, shadowOf(again).getNextStartedActivity().getIntExtra("ref", 0));
	}

	@Test
	public void drawerOpensCardProfileAndHistoryOnlyWithTrips() throws Exception {
		MainActivity home = Device.home(Device.customer("dru", true));
		assertTrue(Device.menu(home, 4) instanceof com.selvato.customer.fragment.CreditCardFragment);
		assertTrue(Device.menu(home, 5) instanceof com.selvato.customer.fragment.ProfileFragment);
		// Item 2 with no trips shows the no-trip alert and leaves the profile fragment from the
		// previous pick in place.
		assertTrue(Device.menu(home, 2) instanceof com.selvato.customer.fragment.ProfileFragment);
		assertEquals(Device.app().getString(R.string.MSG_NO_TRIP), Device.dialogText(R.id.txtAlertMessage));
	}

	@Test
	public void trackerChooserListsSeveralOpenTrips() throws Exception {
		// customer returns the name, so the first booking can be added inline.
		Device.backend().addBooking(Device.customer("ivy", true), 1, 11);
		int second = Device.backend().addBooking("ivy", 2, 12);
		MainActivity home = Device.home("ivy");
		home.findViewById(R.id.btnTripTracker).performClick();
		ListView trips = ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog);
		assertEquals(2, trips.getAdapter().getCount());
		trips.performItemClick(null, 0, 0);
		// Position 0 gives the booking added second, so the chooser does not list trips in the
		// order they were added.
		assertEquals(second, shadowOf(home).getNextStartedActivity().getIntExtra("ref", 0));
	}

	@Test
	public void bookACabEndToEnd() throws Exception {
		Device.ready(true, true);
		MainActivity home = Device.home(Device.customer("bea", true));
		home.findViewById(R.id.btnMakeABook).performClick();
		PickupActivity pickup = Device.follow(home, PickupActivity.class);
		TextView label = pickup.findViewById(R.id.lblPickAddr);
		// The pick-up label fills once the device location has been turned into an address.
		assertTrue(Device.waitFor(() -> label.getText().toString().startsWith("Democracy Monument"), 10000));
		pickup.findViewById(R.id.btnPickMarker).performClick();
		BookingActivity booking = Device.follow(pickup, BookingActivity.class);

		booking.findViewById(R.id.txtBookingDestAddr).performClick();
		// The request intent is kept before following, since receiveResult needs the same intent
		// to find its request code.
		Intent ask = shadowOf(booking).peekNextStartedActivity();
		PickupActivity destination = Device.follow(booking, PickupActivity.class);
		android.widget.AutoCompleteTextView search = destination.findViewById(R.id.txtPickSearch);
		search.setText("lumphini");
		assertTrue(Device.waitFor(() -> search.getAdapter().getCount() > 0, 10000));
		// The item listener is called directly, with a ListView sharing the search adapter as
		// parent, to choose the first suggestion without showing the drop-down.
		ListView suggestions = new ListView(destination);
		suggestions.setAdapter(search.getAdapter());
		search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
		assertTrue(Device.waitFor(destination::isFinishing, 10000));
		shadowOf(booking).receiveResult(ask, shadowOf(destination).getResultCode(), shadowOf(destination).getResultIntent());
		assertTrue(Device.text(booking, R.id.txtBookingDestAddr).startsWith("Lumphini Park"));

		booking.findViewById(R.id.txtBookingTime).performClick();
		// Thirty minutes ahead keeps the chosen time in the future; in the field, e.g., 14:05
		// shows as 02:05 PM after the month/day/year date.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 30);
		android.app.Dialog times = ShadowDialog.getLatestDialog();
		((DatePicker) times.findViewById(R.id.datePicker1)).updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		((TimePicker) times.findViewById(R.id.timePicker1)).setCurrentHour(later.get(Calendar.HOUR_OF_DAY));
		((TimePicker) times.findViewById(R.id.timePicker1)).setCurrentMinute(later.get(Calendar.MINUTE));
		times.findViewById(R.id.btnSelectDateTime).performClick();
		assertEquals(new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm a").format(later.getTime()), Device.text(booking, R.id.txtBookingTime));

		booking.findViewById(R.id.txtBookingVehs).performClick();
		ListView vehicles = ShadowDialog.getLatestDialog().findViewById(R.id.lvDialogVehs);
		// Position 1, shown as Van, reaches the backend as vehicle_type_id 2.
		vehicles.performItemClick(null, 1, 1);
		assertEquals("Van", Device.text(booking, R.id.txtBookingVehs));

		booking.findViewById(R.id.btnBookingSubmit).performClick();
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.txtAlertMessage), 10000));
		// The newest booking has the highest reference.
		int ref = Device.backend().bookings.keySet().stream().mapToInt(Integer::intValue).max().getAsInt();
		assertTrue(Device.dialogText(R.id.txtAlertMessage).contains("" + ref));
		// Lumphini Park is 13 characters; the stored drop-off address may go on after it.
		assertEquals("Lumphini Park", Device.db().getTripInfo(ref).getDOAdd().substring(0, 13));
		assertEquals("bea", Device.backend().booking(ref, "customer"));
		assertEquals("2", Device.backend().booking(ref, "vehicle_type_id"));
		Device.dialogClick(R.id.btnAlertClose);
		assertTrue(booking.isFinishing());
		// Idling the main looper lets the home screen refresh before the tracker button is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnTripTracker).getVisibility());
	}

	@Test
	public void pastTimesAreRefusedOrAskedAbout() throws Exception {
		Device.signIn(Device.customer("pia", true), "pass1234");
		Device.ready(true, true);
		Place pick = new Place("p", "Siam Paragon", 13.7466, 100.5347);
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class,
				new Intent(Device.app(), BookingActivity.class).putExtra("place_pick", pick)).setup().get();
		booking.findViewById(R.id.txtBookingTime).performClick();
		android.app.Dialog times = ShadowDialog.getLatestDialog();
		((DatePicker) times.findViewById(R.id.datePicker1)).updateDate(2020, 0, 1);
		times.findViewById(R.id.btnSelectDateTime).performClick();
		assertEquals(Device.app().getString(R.string.MSG_TIMER_INVALID), ShadowToast.getTextOfLatestToast());
		assertTrue(times.isShowing());
		times.dismiss();

		// a time chosen earlier that has gone by meanwhile
		((TextView) booking.findViewById(R.id.txtBookingTime)).setText("01/01/2020 10:00 AM");
		// The count taken before submitting shows that cancelling the past-time question books
		// nothing.
		int before = Device.backend().bookings.size();
		booking.findViewById(R.id.btnBookingSubmit).performClick();
		assertEquals(Device.app().getString(R.string.MSG_TIMER_BOOK_PAST), Device.dialogText(R.id.txtAlertMessage));
		Device.dialogClick(R.id.btnAlertCancel);
		assertEquals(before, Device.backend().bookings.size());
		booking.findViewById(R.id.btnBookingSubmit).performClick();
		// Confirming books anyway, and the time field is replaced so it no longer holds the past
		// year.
		Device.dialogClick(R.id.btnAlertOk);
		assertTrue(Device.waitFor(() -> Device.backend().bookings.size() == before + 1, 10000));
		assertFalse(Device.text(booking, R.id.txtBookingTime).contains("2020"));
	}

	@Test
	public void bookingKeepsItsPlacesWhenRecreated() throws Exception {
		Device.signIn(Device.customer("roy", true), "pass1234");
		Device.ready(true, true);
		Place pick = new Place("p", "Siam Paragon", 13.7466, 100.5347);
		ActivityController<BookingActivity> screen = Robolectric.buildActivity(BookingActivity.class,
				new Intent(Device.app(), BookingActivity.class).putExtra("place_pick", pick)).setup();
		// Request and result 117 set the pick-up place and 118 the destination, as the asserts
		// after recreate read them.
		screen.get().onActivityResult(117, 117, new Intent().putExtra("place_pick", new Place("g", "Grand Palace", 13.75, 100.4913)));
		screen.get().onActivityResult(118, 118, new Intent().putExtra("place_pick", new Place("l", "Lumphini Park", 13.7314, 100.5414)));
		screen.recreate(); // the device turned
		assertEquals("Grand Palace", Device.text(screen.get(), R.id.txtBookingPickAddr));
		assertEquals("Lumphini Park", Device.text(screen.get(), R.id.txtBookingDestAddr));
		screen.get().findViewById(R.id.btnBookingSubmit).performClick();
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.txtAlertMessage), 10000));
		int ref = Device.backend().bookings.keySet().stream().mapToInt(Integer::intValue).max().getAsInt();
		assertEquals("Grand Palace", Device.backend().booking(ref, "pickup_address"));
		assertEquals("Lumphini Park", Device.backend().booking(ref, "destination_address"));
	}

	@Test
	public void trackerShowsDriverWithPhotoAndPollsItsLocation() throws Exception {
		int ref = Device.backend().addBooking(Device.customer("tia", true), 2, 12);
		Device.signIn("tia", "pass1234");
		try {
			TripTrackerActivity tracker = Device.tracker(ref);
			assertTrue(Device.waitFor(() -> Device.text(tracker, R.id.txtTripDriverName).contains("Anong"), 10000));
			assertEquals("2CD 6789", Device.text(tracker, R.id.txtTripCarPlate));
			ImageView photo = tracker.findViewById(R.id.imgTripDriverPicture);
			// The driver photo loads in the background and is done once the image view holds a
			// bitmap.
			assertTrue(Device.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable, 10000));

			Device.backend().moveDriver(12, 13.7520, 100.4990);
			// Advancing the main looper clock by 61 seconds lets the next location poll run; the
			// test relies on the poll interval being at most that.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertTrue(Device.waitFor(() -> Device.db().getTripInfo(ref).getDriverLat() == 13.7520, 10000));

			// a poll that fails (no network) does not end the polling
			ConnectivityManager cm = Device.app().getSystemService(ConnectivityManager.class);
			NetworkInfo network = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			// Lets time pass for the failed poll, whose only visible effect is that a later poll
			// still happens.
			Device.waitFor(() -> false, 500);
			shadowOf(cm).setActiveNetworkInfo(network);
			Device.backend().moveDriver(12, 13.7530, 100.4990);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertTrue(Device.waitFor(() -> Device.db().getTripInfo(ref).getDriverLat() == 13.7530, 10000));
		} finally {
			// Runs even when an assertion fails, so driver 12 is left at 13.7500, 100.4950 for
			// whatever runs after.
			Device.backend().moveDriver(12, 13.7500, 100.4950);
		}
	}

	@Test
	public void cancelWithReasonShowsTheFee() throws Exception {
		int ref = Device.backend().addBooking(Device.customer("cal", true), 1, 11);
		Device.signIn("cal", "pass1234");
		TripTrackerActivity tracker = Device.tracker(ref);
		tracker.findViewById(R.id.btnTripCancel).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtEnterValue)).setText("Plans changed");
		Device.dialogClick(R.id.btnEnterOk);
		// The alert after cancelling must include the fee, Cancel Fee: $5.00, for this booking.
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.txtAlertMessage)
				&& Device.dialogText(R.id.txtAlertMessage).contains("Cancel Fee: $5.00"), 10000));
		// The local trip row turns to status 7 after cancelling.
		assertEquals(7, Device.db().getTripInfo(ref).getStatus());
		assertEquals("Plans changed", Device.backend().booking(ref, "cancel_reason"));
		Device.dialogClick(R.id.btnAlertClose);
		assertTrue(tracker.isFinishing());

		int started = Device.backend().addBooking("cal", 3, 11);
		Device.signIn("cal", "pass1234");
		// A booking in status 3 opens the tracker with no cancel button.
		assertEquals(View.GONE, Device.tracker(started).findViewById(R.id.btnTripCancel).getVisibility());
	}

	@Test
	public void messageTheDriverFromTheTracker() throws Exception {
		int ref = Device.backend().addBooking(Device.customer("mo", true), 2, 11);
		Device.signIn("mo", "pass1234");
		TripTrackerActivity tracker = Device.tracker(ref);
		tracker.findViewById(R.id.btnTripSMS).performClick();
		Device.dialogClick(R.id.btnOkMessage);
		assertTrue(Device.dialogShowing(R.id.txtValueMessage)); // empty text is not sent
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtValueMessage)).setText("Blue shirt, gate 3");
		Device.dialogClick(R.id.btnOkMessage);
		assertTrue(Device.waitFor(() -> String.valueOf(Device.backend().messages).contains("Blue shirt, gate 3"), 10000));
		// The stored message names driver 11, the driver the booking was made with.
		assertTrue(String.valueOf(Device.backend().messages).contains("\"driver_id\":\"11\""));
	}
}
