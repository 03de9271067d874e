package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SplashTest {

	private Intent runSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Device.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null, 10000);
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
		shadowOf(cm).setActiveNetworkInfo(null);
		runSplash();
		assertEquals(Device.app().getString(R.string.MSG_NETWORK_NOT_ENABLE), alertText());
	}

	@Test
	public void noPlayServicesShowsAlert() {
		Device.ready(false, true);
		assertEquals(null, runSplash());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
