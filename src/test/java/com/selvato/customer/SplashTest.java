/*
 * Checks where the splash leads on start: to StartUp with no stored profile, or to an alert when
 * GPS, the network or Play services is missing. runSplash waits for either a started screen or a
 * dialog, since the alert cases start no screen and then get null back.
 */
package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SplashTest {

	private Intent runSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Device.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null, 10000);
		// Null when only a dialog appeared.
		return shadowOf(splash).getNextStartedActivity();
	}

	private String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.txtAlertMessage)).getText().toString();
	}

	@Test
	public void noStoredProfileOpensStartUp() {
		Device.ready(true, true);
		Intent next = runSplash();
		assertEquals(StartUpActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void gpsOffShowsItsAlert() {
		Device.ready(true, false);
		runSplash();
		assertEquals(Device.app().getString(R.string.MSG_GPS_NOT_ENABLE), alertText());
	}

	@Test
	public void networkOffShowsItsAlert() {
		Device.ready(true, true);
		ConnectivityManager cm = Device.app().getSystemService(ConnectivityManager.class);
		// A null active network is how these tests switch the network off.
		shadowOf(cm).setActiveNetworkInfo(null);
		runSplash();
		assertEquals(Device.app().getString(R.string.MSG_NETWORK_NOT_ENABLE), alertText());
	}

	@Test
	public void noPlayServicesShowsAlert() {
		Device.ready(false, true);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// No wait here: the Play services dialog is already showing when setup returns.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the splash stays under the dialog, and goes on once the user has installed Play services
		assertFalse(splash.get().isFinishing());
		Device.ready(true, true);
		// Pausing and resuming makes the splash check again, now with Play services present.
		splash.pause().resume();
		Device.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 10000);
		assertEquals(StartUpActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
