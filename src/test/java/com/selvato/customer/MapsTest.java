/*
 * Checks the map screens against the Maps server started by AppTestRunner. The splash screen
 * stores the device's city and country. The pickup screen takes a place from the camera centre or
 * from a search suggestion and passes it to BookingActivity. The trip tracker draws the route with
 * distance and duration, and DirectionsJSONParser flattens the step polylines into one point list.
 * Device.ready installs Play services and fixes the GPS location before each map screen starts, so
 * the expected names and coordinates are the geocoder's answers for those inputs.
 */
package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selvato.customer.fragment.JSupportMapFragment;
import com.selvato.customer.http.DirectionsJSONParser;
import com.selvato.customer.json.JsonSupport;
import com.selvato.customer.obj.Place;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;

import stubs.Maps;

@RunWith(AppTestRunner.class)
public class MapsTest {

	@Test
	public void splashSavesCityAndCountryOfTheDevice() {
		// Play services are present and GPS reports Device.LAT/LNG; the saved city and country are
		// the geocoder's answer for that fix.
		Device.ready(true, true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits for the splash screen to start its next screen, by which time the place is
		// expected to be saved; the wait's own result isn't asserted.
		Device.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
		assertEquals("Bangkok", JsonSupport.getCity(Device.app()));
		assertEquals("Thailand", JsonSupport.getCountry(Device.app()));
	}

	/**
	 * Shared setup for the pickup tests; idling 100 ms lets the screen's map fragment and first
	 * requests start.
	 */
	private PickupActivity pickup() {
		Device.ready(true, true);
		PickupActivity screen = Device.start(PickupActivity.class);
		Device.waitFor(() -> false, 100);
		return screen;
	}

	/**
	 * Requires that the pickup screen has started an activity. It checks that the activity is
	 * BookingActivity, builds the form from that same intent and confirms that the form shows the
	 * "place_pick" address. It returns the parcelled place so callers can check its coordinates.
	 */
	private Place bookedPlace(PickupActivity screen) {
		Intent booking = shadowOf(screen).getNextStartedActivity();
		assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
		BookingActivity form = Robolectric.buildActivity(BookingActivity.class, booking).setup().get();
		Place place = booking.getParcelableExtra("place_pick");
		assertEquals(place.getAddress(), ((TextView) form.findViewById(R.id.txtBookingPickAddr)).getText().toString());
		return place;
	}

	@Test
	public void pickupFromTheMapCentre() {
		PickupActivity screen = pickup();
		TextView label = screen.findViewById(R.id.lblPickAddr);
		// The first label comes from the GPS fix set up in pickup().
		assertTrue(Device.waitFor(() -> label.getText().toString().startsWith("Democracy Monument"), 10000));
		JSupportMapFragment map = (JSupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameFragment)
				.getChildFragmentManager().findFragmentById(R.id.map_pickup);
		// The camera move alone isn't asserted on; the down/up touch pair that follows ends the
		// gesture, after which the label is expected to follow the new centre.
		map.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(13.7470, 100.5350), 15));
		View touch = map.getView();
		long now = SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(Device.waitFor(() -> label.getText().toString().startsWith("Siam Paragon"), 10000));
		screen.findViewById(R.id.btnPickMarker).performClick();
		// The booked latitude is the geocoder's result, 13.7466, not the camera target's 13.7470.
		assertEquals(13.7466, bookedPlace(screen).getLat(), 1e-9);
	}

	@Test
	public void pickupBySearch() {
		PickupActivity screen = pickup();
		AutoCompleteTextView search = screen.findViewById(R.id.txtPickSearch);
		// Typing feeds the autocomplete adapter, which is polled until it holds at least one
		// suggestion.
		search.setText("lumphini");
		assertTrue(Device.waitFor(() -> search.getAdapter().getCount() > 0, 10000));
		// No dropdown is shown here, so a throwaway ListView carries the adapter and the item
		// listener is called directly for row 0.
		ListView suggestions = new ListView(screen);
		suggestions.setAdapter(search.getAdapter());
		search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
		assertTrue(Device.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
		Place place = bookedPlace(screen);
		// the geocoder also answers the district (Pathum Wan); its first, best result is taken
		assertTrue(place.getAddress().startsWith("Lumphini Park"));
		// The longitude of that first result must match to within 1e-9.
		assertEquals(100.5414, place.getLng(), 1e-9);
	}

	@Test
	public void trackerDrawsRouteWithDistanceAndDuration() throws Exception {
		Device.ready(true, true);
		// Ben gets a booking and signs in before the tracker opens, so the tracker runs for a
		// logged-in customer.
		int ref = Device.backend().addBooking(Device.customer("ben", true), 2, 11);
		Device.signIn("ben", "pass1234");
		Intent open = new Intent(Device.app(), TripTrackerActivity.class).putExtra("ref", ref);
		TripTrackerActivity tracker = Robolectric.buildActivity(TripTrackerActivity.class, open).setup().get();
		GoogleMap map = ((SupportMapFragment) tracker.getSupportFragmentManager().findFragmentById(R.id.map_trip)).getMap();
		// The route appears once the directions answer is parsed. Its first point's latitude,
		// 13.7590, and last point's, 13.7466, are checked to within 1e-5.
		assertTrue(Device.waitFor(() -> !map.polylines.isEmpty(), 10000));
		List<LatLng> line = map.polylines.get(0).getPoints();
		assertEquals(13.7590, line.get(0).latitude, 1e-5);
		assertEquals(13.7466, line.get(line.size() - 1).latitude, 1e-5);
		TextView distance = tracker.findViewById(R.id.txtTripDistance);
		assertTrue(Device.waitFor(() -> distance.getVisibility() == View.VISIBLE, 5000));
		// Accepts digits with a dot or comma and a km, mi or m unit, such as "2.3 km" or "850 m";
		// on failure, the message shows the text.
		assertTrue(distance.getText().toString(), distance.getText().toString().matches("[0-9.,]+ ?(km|mi|m)"));
		assertTrue(((TextView) tracker.findViewById(R.id.txtTripDuration)).getText().toString().endsWith("mins"));
	}

	@Test
	public void directionsParserDecodesEachStep() throws Exception {
		// Two steps of two points each, where the second step starts where the first ends; its far
		// end, (-33.86882, 151.20929), checks that negative latitudes and large longitudes decode.
		double[][] first = {{13.75, 100.5}, {13.7512, 100.49873}}, second = {{13.7512, 100.49873}, {-33.86882, 151.20929}};
		JSONObject answer = new JSONObject("{routes:[{legs:[{steps:[{polyline:{points:'" + Maps.encode(first)
				+ "'}},{polyline:{points:'" + Maps.encode(second) + "'}}]}]}]}");
		// Returns one list per route of maps from "lat"/"lng" to strings.
		List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(answer);
		assertEquals(1, routes.size());
		// Four points are expected because the shared point is kept once from each step. Indexes 1
		// and 2 are both 13.7512, and index 3 is the far point.
		assertEquals(4, routes.get(0).size());
		assertEquals(13.7512, Double.parseDouble(routes.get(0).get(1).get("lat")), 1e-9);
		assertEquals(-33.86882, Double.parseDouble(routes.get(0).get(3).get("lat")), 1e-9);
		assertEquals(151.20929, Double.parseDouble(routes.get(0).get(3).get("lng")), 1e-9);
	}
}
