/*
 * Checks that the start screen's two buttons open sign-in and sign-up, using a fresh
 * StartUpActivity for each click so each assert reads only the intent its own click started.
 */
package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartUpTest {
	@Test
	public void buttonsOpenSignInAndSignUp() {
		StartUpActivity first = Device.start(StartUpActivity.class);
		first.findViewById(R.id.btnStartSignIn).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		StartUpActivity second = Device.start(StartUpActivity.class);
		second.findViewById(R.id.btnStartSignUp).performClick();
		assertEquals(SignUpActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
