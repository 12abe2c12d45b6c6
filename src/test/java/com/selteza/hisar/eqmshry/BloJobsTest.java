/*
 * Walks the BLO path against the SoapServiceStub started by JobTestBase. A mobile number gets an
 * OTP, the OTP logs in and stores the profile, a PIN is set and then entered, and the dashboard
 * shows vote totals and takes queue reports. The private helpers chain these steps, each building
 * on the one before and waiting out its progress dialog, so every test starts from the screen it
 * checks. The expected values come from the service's data file.
 */
package com.selteza.hisar.eqmshry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import security.CryptoHelper;

/** Jobs 4 to 10: the BLO screens, from MainPage's BLO button, against the service stand-in. */
public class BloJobsTest extends JobTestBase {
    /**
     * The registered number in the service data. Its OTP is printed to the console, where lastOtp
     * reads it back.
     */
    private static final String BLO_MOBILE = "9876543210";

    private BloLogin openLogin() {
        MainPage mainPage = startMainPage();
        mainPage.bloButton.performClick();
        return next(mainPage, BloLogin.class);
    }

    private void askOtp(BloLogin login, String mobile) {
        login.mobileInput.setText(mobile);
        login.submitButton.performClick();
        // The OTP request runs in the background, so the helper waits for the progress dialog to
        // close before callers read the screen.
        waitFor(() -> !login.progressDialog.isShowing());
    }

    private SetMpinBlo logIn() {
        BloLogin login = openLogin();
        askOtp(login, BLO_MOBILE);
        // lastOtp returns the newest six-digit code the service printed.
        login.otpInput.setText(lastOtp());
        login.verifyOtpButton.performClick();
        // A correct OTP finishes BloLogin and starts SetMpinBlo, so finishing signals that
        // verification has returned.
        waitFor(login::isFinishing);
        SetMpinBlo setMpin = next(login, SetMpinBlo.class);
        // SetMpinBlo makes its own service call on open, and callers must wait for it before
        // checking the screen.
        waitFor(() -> !setMpin.progressDialog.isShowing());
        return setMpin;
    }

    private ValidateMpinBlo setPin(String pin) {
        SetMpinBlo setMpin = logIn();
        ((PinEntryEditText) setMpin.findViewById(R.id.txt_pin_entry)).setText(pin);
        setMpin.generatePin.performClick();
        // next asserts that ValidateMpinBlo was the activity started, so a refused PIN fails here.
        return next(setMpin, ValidateMpinBlo.class);
    }

    private MainActivityBlo openDashboard() {
        // The PIN set here matches the 2468 that enterPin types.
        return enterPin(setPin("2468"));
    }

    private MainActivityBlo enterPin(ValidateMpinBlo validate) {
        ((PinEntryEditText) validate.findViewById(R.id.txt_pin_entry)).setText("2468");
        validate.generatePin.performClick();
        MainActivityBlo dashboard = next(validate, MainActivityBlo.class);
        waitFor(() -> !dashboard.progressDialog.isShowing());
        return dashboard;
    }

    private static SharedPreferences user(android.app.Activity activity) {
        // The user profile lives in the "User" preferences; mode 0 is MODE_PRIVATE.
        return activity.getSharedPreferences("User", 0);
    }

    @Test
    public void bloButtonRoutesByTheStoredUser() {
        // Three presses cover the three routes: an empty profile goes to BloLogin, a stored BLO
        // type to SetMpinBlo, and a type plus a PIN to ValidateMpinBlo.
        MainPage mainPage = startMainPage();
        mainPage.bloButton.performClick();
        next(mainPage, BloLogin.class);

        user(mainPage).edit().putString("userType", "BLO").commit();
        mainPage.bloButton.performClick();
        assertEquals(SetMpinBlo.class.getName(), shadowOf(mainPage).getNextStartedActivity().getComponent().getClassName());

        // userType is still set from the step before, so this press sees both values.
        user(mainPage).edit().putString("userMPIN", "x").commit();
        mainPage.bloButton.performClick();
        assertEquals(ValidateMpinBlo.class.getName(), shadowOf(mainPage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginAsksForTheOtpOfARegisteredMobileOnly() {
        BloLogin login = openLogin();
        // The length check answers at once with a toast, so no wait is needed.
        login.mobileInput.setText("98765");
        login.submitButton.performClick();
        assertEquals("Enter 10 digit mobile number", ShadowToast.getTextOfLatestToast());

        // A number the service does not know shows the not-found text and keeps the OTP fields
        // hidden.
        askOtp(login, "9000000000");
        assertEquals(View.VISIBLE, login.notFoundText.getVisibility());
        assertEquals(View.GONE, login.otpLayout.getVisibility());

        // This number is marked locked in the service data, so no OTP is offered.
        askOtp(login, "9800000001");
        assertEquals("Your account is locked", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.otpLayout.getVisibility());

        askOtp(login, BLO_MOBILE);
        assertEquals(View.VISIBLE, login.otpLayout.getVisibility());
        assertEquals(View.GONE, login.notFoundText.getVisibility());
        assertEquals("An OTP has been sent on your registered mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otpStoresTheProfileAndOpensSetMpin() throws Exception {
        SetMpinBlo setMpin = logIn();
        SharedPreferences prefs = user(setMpin);
        assertEquals("BLO", prefs.getString("userType", ""));
        assertEquals("Ramesh Kumar", prefs.getString("userName", ""));
        assertEquals("47", prefs.getString("userAssemblyCode", ""));
        // The mobile number is stored encrypted: the raw preference differs from the number, yet
        // decrypts back to it.
        assertEquals(BLO_MOBILE, CryptoHelper.decrypt(prefs.getString("userMobile", "")));
        assertNotEquals(BLO_MOBILE, prefs.getString("userMobile", ""));
        assertEquals("Ramesh Kumar", setMpin.namev.getText().toString());
        assertEquals("1-Hisar", setMpin.statetv.getText().toString());
    }

    @Test
    public void wrongOtpCountsAnAttemptAndShortOtpIsRefused() {
        BloLogin login = openLogin();
        askOtp(login, BLO_MOBILE);
        // Three digits fail the six-digit rule on the screen, so the toast is checked without
        // waiting.
        login.otpInput.setText("123");
        login.verifyOtpButton.performClick();
        assertEquals("Enter 6 digit OTP sent on your mobile", ShadowToast.getTextOfLatestToast());

        // Picks a code that surely differs from the one sent: 222222 when the real OTP is 111111,
        // otherwise 111111.
        login.otpInput.setText(lastOtp().equals("111111") ? "222222" : "111111");
        login.verifyOtpButton.performClick();
        // A wrong OTP also finishes BloLogin, so the test waits on finishing and then checks that
        // no next screen was started.
        waitFor(login::isFinishing);
        assertEquals("Invalid credentials or OTP. Attempt 1/5. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void setMpinStoresThePinEncryptedAndOpensValidateMpin() throws Exception {
        SetMpinBlo setMpin = logIn();
        // A SetMpinBlo still open after logIn's wait is taken to mean its key check passed.
        assertFalse("ValidateKey accepted", setMpin.isFinishing());
        PinEntryEditText pin = setMpin.findViewById(R.id.txt_pin_entry);
        // Two digits are refused before anything is stored.
        pin.setText("12");
        setMpin.generatePin.performClick();
        assertEquals("Enter 4 digit PIN", ShadowToast.getTextOfLatestToast());

        pin.setText("1234");
        setMpin.generatePin.performClick();
        String stored = user(setMpin).getString("userMPIN", "");
        // The PIN is kept encrypted in the profile, and decrypting it gives back the digits typed.
        assertNotEquals("1234", stored);
        assertEquals("1234", CryptoHelper.decrypt(stored));
        next(setMpin, ValidateMpinBlo.class);
    }

    @Test
    public void mpinLoginOpensTheDashboardOnlyWithTheRightPin() {
        ValidateMpinBlo validate = setPin("1234");
        // ValidateMpinBlo also calls the service on open, so the PIN is typed only after that call
        // ends.
        waitFor(() -> !validate.progressDialog.isShowing());
        PinEntryEditText pin = validate.findViewById(R.id.txt_pin_entry);
        // A wrong PIN keeps the screen open with a toast instead of starting the dashboard.
        pin.setText("4321");
        validate.generatePin.performClick();
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(validate.isFinishing());

        pin.setText("1234");
        validate.generatePin.performClick();
        next(validate, MainActivityBlo.class);
    }

    @Test
    public void forgotPinClearsTheUser() {
        ValidateMpinBlo validate = setPin("1234");
        validate.forgotTV.performClick();
        // Forgot PIN empties the whole User preference file, not just the PIN, and returns to
        // MainPage.
        assertTrue(user(validate).getAll().isEmpty());
        next(validate, MainPage.class);
    }

    @Test
    public void dashboardShowsTheProfileAndTheVoteTotalsWithoutAQueue() {
        MainActivityBlo dashboard = openDashboard();
        assertEquals("BLO Name - Ramesh Kumar", ((android.widget.TextView) dashboard.findViewById(R.id.blo_Name)).getText().toString());
        assertEquals("512", dashboard.totalMale);
        assertEquals("468", dashboard.totalFemale);
        // No queue has been reported yet, so the queue figures stay hidden.
        assertEquals(View.GONE, dashboard.queueAvailableLayout.getVisibility());
        // Also checks that the exit menu asks first and that No keeps the dashboard open.
        exitAndSayNo(dashboard);
    }

    @Test
    public void queueUpdateChecksTheTotalsThenSendsAndReloads() {
        MainActivityBlo dashboard = openDashboard();
        // 600 males exceed the booth's 512 male votes, so the form refuses with an inline message
        // and sends nothing.
        dashboard.maleInput.setText("600");
        dashboard.femaleInput.setText("20");
        dashboard.submitButton.performClick();
        assertEquals("Male queue is greater than total male votes", dashboard.messageView.getText().toString());
        assertEquals(View.VISIBLE, dashboard.messageView.getVisibility());

        // 12 males and 20 females fit under 512 and 468, so this press reaches the confirm dialog.
        dashboard.maleInput.setText("12");
        dashboard.submitButton.performClick();
        // The confirm dialog is found by type, skipping ProgressDialog, which is itself an
        // AlertDialog subclass.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming sends the report and clears the inputs. The dashboard then reloads and shows
        // 12 + 20 = 32 as the total.
        assertEquals("", dashboard.maleInput.getText().toString());
        waitFor(() -> dashboard.queueAvailableLayout.getVisibility() == View.VISIBLE);
        assertEquals("12", dashboard.maleQueueView.getText().toString());
        assertEquals("20", dashboard.femaleQueueView.getText().toString());
        assertEquals("32", dashboard.totalQueueView.getText().toString());
    }

    @Test
    public void queueUpdateWithoutTheVoteTotalsIsRefused() {
        ValidateMpinBlo validate = setPin("2468");
        waitFor(() -> !validate.progressDialog.isShowing());
        // With the service stopped before the dashboard opens, the totals never load and the
        // dashboard shows a network error.
        service.stop();
        MainActivityBlo dashboard = enterPin(validate);
        assertEquals("Bad network connection. Try again", ShadowToast.getTextOfLatestToast());
        dashboard.maleInput.setText("12");
        dashboard.femaleInput.setText("20");
        // With no totals loaded, any queue, here 12 and 20, exceeds both totals and is refused.
        dashboard.submitButton.performClick();
        assertEquals("Male and female queue is greater than total male and female votes",
                dashboard.messageView.getText().toString());
    }

    @Test
    public void slotRoundsTheClockDownToTheHalfHour() {
        MainActivityBlo dashboard = openDashboard();
        // Setting the clock text updates the slot label: minute 45 falls in the half-hour from 30,
        // and minute 12 in the hour itself.
        dashboard.clockView.setText("14:45:09");
        assertEquals(" ( Slot 14:30)", dashboard.slotView.getText().toString());
        dashboard.clockView.setText("09:12:00");
        assertEquals(" ( Slot 09)", dashboard.slotView.getText().toString());
    }
}
