package com.selvato.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the device (Play services, network, GPS with a location), launches
 * SplashActivity, follows it to the next screen, prints that screen and writes a screenshot
 * to target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Device.ready(true, true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		if (!Device.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000))
			throw new AssertionError("the splash opened no screen");
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		Device.waitFor(() -> false, 500);
		System.out.println("Screen shown: " + type.getSimpleName());
		Device.screenshot(screen, "target/start.png");
		System.out.println("Screenshot: target/start.png");
	}
}
