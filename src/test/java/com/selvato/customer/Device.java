package com.selvato.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selvato.customer.sqlite.MySQLiteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The device and the world around the app, as the start example and the tests give them. */
public final class Device {
	public static final double LAT = 13.7563, LNG = 100.5018;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Play services installed, GPS on with a known location; the network is on by default. */
	public static void ready(boolean playServices, boolean gps) {
		if (playServices) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.google.android.gms";
			shadowOf(app().getPackageManager()).installPackage(info);
		}
		LocationManager lm = (LocationManager) app().getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Runs the main looper (and real background threads) until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** The backend stand-in, started once, the app pointed at it. */
	public static Backend backend() {
		try {
			return Backend.get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A customer the backend knows, verified, with or without a card on file; password "pass1234". */
	public static String customer(String name, boolean card) throws Exception {
		backend().addCustomer(name, true, card);
		return name;
	}

	/** Signs in through the sign-in screen; returns the screen it opened. */
	public static Intent signIn(String user, String pass) {
		SignInActivity screen = start(SignInActivity.class);
		type(screen, R.id.txtSignInUser, user);
		type(screen, R.id.txtSignInPass, pass);
		screen.findViewById(R.id.btnSignIn).performClick();
		if (!waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || dialogShowing(R.id.txtAlertMessage), 10000))
			throw new AssertionError("sign-in gave no answer");
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Signs in and opens home, as the sign-in screen does. */
	public static MainActivity home(String user) {
		Intent next = signIn(user, "pass1234");
		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(() -> false, 200);
		return home;
	}

	/** Taps a drawer menu entry of home; returns the fragment it shows. */
	public static Fragment menu(MainActivity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.list_slidermenu);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		waitFor(() -> false, 100);
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static boolean dialogShowing(int viewId) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(viewId) != null;
	}

	/** The text of a view in the dialog on top. */
	public static String dialogText(int viewId) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(viewId)).getText().toString();
	}

	public static void dialogClick(int viewId) {
		ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
	}

	/** Whether the field is marked invalid. */
	public static boolean marked(Activity screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.ic_textfield_invalid;
	}

	/** The activity the app started last (from a screen, or from a service: pass the app), built and shown. */
	public static <T extends Activity> T follow(ContextWrapper from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * A GCM push as the device delivers it: a RECEIVE broadcast with the given extras (key, value,
	 * ...) to the app; the host then runs the service the receiver started on a worker thread, as
	 * IntentService does, and returns when the service is done with it.
	 */
	public static void deliver(String... extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
		for (int i = 0; i < extras.length; i += 2)
			push.putExtra(extras[i], extras[i + 1]);
		app().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		if (started == null)
			throw new AssertionError("the push reached no service");
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
		Thread worker = new Thread(() -> service.onHandleIntent(started));
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A push delivered, then what the service posted and broadcast handled on the main thread. */
	public static void push(String... extras) {
		deliver(extras);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the app started last, or null. */
	public static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	public static MySQLiteHelper db() {
		return new MySQLiteHelper(app());
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static boolean hasMarkerAt(GoogleMap map, double lat, double lng) {
		for (Marker m : map.markers)
			if (m.getPosition().latitude == lat && m.getPosition().longitude == lng)
				return true;
		return false;
	}

	/** The trip tracker opened on a stored trip, as home opens it. */
	public static TripTrackerActivity tracker(int ref) {
		return Robolectric.buildActivity(TripTrackerActivity.class, new Intent(app(), TripTrackerActivity.class).putExtra("ref", ref)).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		return c.get();
	}

	public static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
