/*
 * Covers what survives between launches, the profile and card forms, and sign-out, against the
 * backend reached through Device.backend(). splashOpens readies the device, starts the splash and
 * returns the class of the first screen it opens, so a test can sign in, change backend state and
 * ask again. The other tests drive the profile fragment from the home menu, the card screen's
 * checks before saving, and the sign-out confirmation. They read results from the backend, the
 * stored profile preferences or on-screen alerts.
 */
package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvato.customer.json.JsonProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SessionTest {

	private String splashOpens() {
		// The two flags are Play services and GPS, as SplashTest's alert cases show by turning
		// each one off.
		Device.ready(true, true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Device.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void storedProfileOpensHomeOrSignInByToken() throws Exception {
		Device.signIn(Device.customer("tom", true), "pass1234");
		assertEquals(MainActivity.class.getName(), splashOpens());
		// Dropping every server token while the profile stays stored makes its token unknown,
		// which must send the splash to sign-in.
		Device.backend().tokens.clear();
		assertEquals(SignInActivity.class.getName(), splashOpens());
	}

	@Test
	public void profileEditAndPasswordChange() throws Exception {
		MainActivity home = Device.home(Device.customer("ida", true));
		assertFalse(storedProfile().contains("pass1234")); // the device keeps no password
		View profile = Device.menu(home, 5).getView();
		((EditText) profile.findViewById(R.id.txtProfileFName)).setText("Ida May");
		profile.findViewById(R.id.btnProfileUpdate).performClick();
		assertTrue(Device.waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("Ida May", Device.backend().field("ida", "first_name"));

		EditText old = profile.findViewById(R.id.txtProfileOldPass);
		old.setText("not-mine");
		((EditText) profile.findViewById(R.id.txtProfileNewPass)).setText("newpass");
		((EditText) profile.findViewById(R.id.txtProfileConfirmPass)).setText("newpass");
		profile.findViewById(R.id.btnProfilePass).performClick();
		// Checked at once with no wait, so the error is set on the field during the click itself.
		assertEquals(Device.app().getString(R.string.MSG_OLD_PASS_INCORRECT), old.getError().toString());
		old.setText("pass1234");
		profile.findViewById(R.id.btnProfilePass).performClick();
		assertTrue(Device.waitFor(() -> "newpass".equals(Device.backend().field("ida", "password")), 10000));
		assertFalse(storedProfile().contains("newpass"));

		// the server checks the old password too: changed elsewhere meanwhile, it refuses
		Device.backend().addCustomer("ida", true, true);
		// The backend holds pass1234 again while the screen's last change was to newpass, so the
		// server refuses this change and its password stays pass1234.
		old.setText("newpass");
		((EditText) profile.findViewById(R.id.txtProfileNewPass)).setText("third");
		((EditText) profile.findViewById(R.id.txtProfileConfirmPass)).setText("third");
		profile.findViewById(R.id.btnProfilePass).performClick();
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.txtAlertMessage), 10000));
		assertEquals("The old password is not correct.", Device.dialogText(R.id.txtAlertMessage));
		assertEquals("pass1234", Device.backend().field("ida", "password"));
	}

	private static String storedProfile() {
		// Mode 0 is MODE_PRIVATE; with no stored profile this returns the empty string, which
		// contains no password.
		return Device.app().getSharedPreferences("taxilimousine.profile", 0).getString("json.profile", "");
	}

	@Test
	public void cardSavedFromCardScreen() throws Exception {
		Device.signIn(Device.customer("eve", false), "pass1234");
		CardInfoActivity screen = Device.start(CardInfoActivity.class);
		screen.findViewById(R.id.btnCardSave).performClick();
		assertTrue(Device.marked(screen, R.id.txtCardNumber));
		Device.type(screen, R.id.txtCardNumber, "4111111111111112");
		assertEquals("4111 1111 1111 1112", ((EditText) screen.findViewById(R.id.txtCardNumber)).getText().toString().trim());
		screen.findViewById(R.id.txtCardType).performClick();
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog);
		types.performItemClick(null, 0, 0);
		Device.type(screen, R.id.txtCardDate, "1230");
		// Four date digits come back as 12/30/, with a slash after each pair, which is why this
		// assert does not trim.
		assertEquals("12/30/", ((EditText) screen.findViewById(R.id.txtCardDate)).getText().toString());
		Device.type(screen, R.id.txtCardFName, "Eve");
		Device.type(screen, R.id.txtCardLName, "Ng");
		Device.type(screen, R.id.txtCardCVV, "123");
		screen.findViewById(R.id.btnCardSave).performClick();
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.txtAlertMessage), 10000));
		// The number differs from the accepted one only in its last digit, which breaks the Luhn
		// checksum: its digits sum to 31 after doubling, against 30.
		assertEquals("The card number is not valid.", Device.dialogText(R.id.txtAlertMessage));
		Device.type(screen, R.id.txtCardNumber, "4111111111111111");
		screen.findViewById(R.id.btnCardSave).performClick();
		assertTrue(Device.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The backend stores the card as JSON whose number holds the bare digits.
		assertEquals("4111111111111111", new org.json.JSONObject(Device.backend().field("eve", "card")).getString("number"));
	}

	@Test
	public void signOutClearsProfileAndToken() throws Exception {
		MainActivity home = Device.home(Device.customer("ray", true));
		// Drawer item 6 asks for sign-out confirmation.
		Device.menu(home, 6);
		assertEquals(Device.app().getString(R.string.MSG_LOG_OUT), Device.dialogText(R.id.txtAlertMessage));
		Device.dialogClick(R.id.btnAlertOk);
		assertTrue(Device.waitFor(home::isFinishing, 10000));
		// Passes when no backend token maps to ray, including when there are no tokens at all.
		assertTrue(Device.backend().tokens.isEmpty() || !Device.backend().tokens.containsValue("ray"));
		assertFalse(JsonProfile.isLogged(Device.app()));
	}
}
