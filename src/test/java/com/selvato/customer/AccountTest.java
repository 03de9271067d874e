/*
 * Drives the sign-up, verification and sign-in screens end to end under Robolectric, against a
 * stub backend reached through the Device helper. Sign-up goes through fillSignUp, which types all
 * six fields and presses the button. The verify dialog is then found and answered with the code
 * the stub issued for that email. The tests check field marking on bad input, server error text in
 * the alert dialog, the profile and data stored after sign-in, and which screen opens next.
 */
package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.selvato.customer.json.JsonCustomer;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.sqlite.MySQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

@RunWith(AppTestRunner.class)
public class AccountTest {

	/**
	 * Returns the screen so a test can inspect field marks; it does not wait for the server's
	 * answer, so callers wait on the dialog themselves.
	 */
	private SignUpActivity fillSignUp(String user, String pass, String email) {
		SignUpActivity screen = Device.start(SignUpActivity.class);
		Device.type(screen, R.id.txtSignUpUser, user);
		Device.type(screen, R.id.txtSignUpPass, pass);
		Device.type(screen, R.id.txtSignUpEmal, email);
		Device.type(screen, R.id.txtSignUpFName, "Mali");
		Device.type(screen, R.id.txtSignUpLName, "Chan");
		Device.type(screen, R.id.txtSignUpTell, "0899999999");
		screen.findViewById(R.id.btnSignUp).performClick();
		return screen;
	}

	private Dialog verifyDialog() {
		// Fails the test if the verify dialog has not appeared within five seconds, then takes the
		// latest dialog as that dialog.
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.txtVerifyCode), 5000));
		return ShadowDialog.getLatestDialog();
	}

	private void verifyWith(Dialog verify, String code) {
		((EditText) verify.findViewById(R.id.txtVerifyCode)).setText(code);
		// Pressing this button submits the typed code; the tests expect the account to turn active
		// afterwards.
		verify.findViewById(R.id.btnVerifyClose).performClick();
	}

	@Test
	public void signUpThenVerifyByCode() throws Exception {
		fillSignUp("mali", "abcd", "mali@mail.test");
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.btnAlertClose), 10000));
		assertEquals(Device.app().getString(R.string.MSG_REG_SUCCESSFUL, "mali@mail.test"), Device.dialogText(R.id.txtAlertMessage));
		Device.dialogClick(R.id.btnAlertClose);
		// The code is taken from the stub backend for this email, so it is the one the server
		// expects.
		verifyWith(verifyDialog(), Device.backend().codeFor("mali@mail.test"));
		assertTrue(Device.waitFor(() -> "Your account is verified. You can sign in now.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("true", Device.backend().field("mali", "active"));
	}

	@Test
	public void signUpFieldChecksAndServerErrors() throws Exception {
		// The empty user name, three-character password and malformed email must each be marked,
		// while the valid first name must not be.
		SignUpActivity screen = fillSignUp("", "abc", "not-an-email");
		assertTrue(Device.marked(screen, R.id.txtSignUpUser));
		assertTrue(Device.marked(screen, R.id.txtSignUpPass));
		assertTrue(Device.marked(screen, R.id.txtSignUpEmal));
		assertFalse(Device.marked(screen, R.id.txtSignUpFName));
		// Creates an existing account so the next sign-up meets the duplicate user name error.
		Device.customer("taken", true);
		fillSignUp("taken", "abcd", "other@mail.test");
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.txtAlertMessage), 10000));
		assertEquals("The user name has already been taken.", Device.dialogText(R.id.txtAlertMessage).trim());
	}

	@Test
	public void inactiveAccountVerifiesFromSignIn() throws Exception {
		fillSignUp("noor", "abcd", "noor@mail.test");
		Device.waitFor(() -> Device.dialogShowing(R.id.btnAlertClose), 10000);
		// Signing in to an inactive account gives no next screen; it shows the inactive alert
		// instead, and closing that alert leads to the verify dialog.
		assertEquals(null, Device.signIn("noor", "abcd"));
		assertEquals("Account inactive", Device.dialogText(R.id.txtAlertMessage));
		Device.dialogClick(R.id.btnAlertClose);
		Dialog verify = verifyDialog();
		// A wrong code first and then the right one in the same dialog checks that a failed
		// attempt leaves the dialog usable.
		verifyWith(verify, "000000x");
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.btnAlertClose), 10000));
		assertEquals("The verification code is not valid.", Device.dialogText(R.id.txtAlertMessage));
		Device.dialogClick(R.id.btnAlertClose);
		verifyWith(verify, Device.backend().codeFor("noor@mail.test"));
		assertTrue(Device.waitFor(() -> Device.backend().field("noor", "active").equals("true"), 10000));
	}

	@Test
	public void signInStoresProfileAndOpensHome() throws Exception {
		Device.customer("kim", true);
		Device.backend().addBooking("kim", 4, 11);
		Intent next = Device.signIn("kim", "pass1234");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("kim", JsonProfile.getUser(Device.app()));
		// The vehicle list must already be stored locally once sign-in finishes.
		assertEquals("Sedan", new JsonCustomer(Device.app()).GetListVehicle().get(0).getVehType());
		assertTrue(new MySQLiteHelper(Device.app()).existTripInfo());
	}

	@Test
	public void signInWithoutCardOpensCardScreen() throws Exception {
		// Unlike the other sign-ins, this customer is created with false; sign-in must then show
		// the card-required alert and open the card screen.
		Device.customer("lin", false);
		SignInActivity screen = Device.start(SignInActivity.class);
		Device.type(screen, R.id.txtSignInUser, "lin");
		Device.type(screen, R.id.txtSignInPass, "pass1234");
		screen.findViewById(R.id.btnSignIn).performClick();
		assertTrue(Device.waitFor(() -> Device.dialogShowing(R.id.btnAlertClose), 10000));
		assertEquals(Backend.CARD_REQUIRED, Device.dialogText(R.id.txtAlertMessage));
		Device.dialogClick(R.id.btnAlertClose);
		assertEquals(CardInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signInChecksFieldsAndWrongPassword() throws Exception {
		SignInActivity screen = Device.start(SignInActivity.class);
		// Only a short password is typed and the user name is left empty, so both fields must be
		// marked.
		Device.type(screen, R.id.txtSignInPass, "abc");
		screen.findViewById(R.id.btnSignIn).performClick();
		assertTrue(Device.marked(screen, R.id.txtSignInUser));
		assertTrue(Device.marked(screen, R.id.txtSignInPass));
		Device.customer("joe", true);
		// An existing user with the wrong password gets no next screen and the invalid-credentials
		// alert.
		assertEquals(null, Device.signIn("joe", "wrong-pass"));
		assertEquals("Invalid user name or password", Device.dialogText(R.id.txtAlertMessage));
	}
}
