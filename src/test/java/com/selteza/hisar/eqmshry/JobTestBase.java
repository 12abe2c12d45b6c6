/*
 * Gives every job test its own SoapServiceStub and a captured console, plus steps that drive
 * Robolectric activities the way a user would. startService redirects System.out before the
 * service starts, so lastOtp can read the printed OTPs. It also publishes the service address
 * through the system property that AppSetup reads; stopService undoes both. next builds the
 * activity an earlier screen started, and waitFor turns the main looper while background calls
 * reach the real HTTP service.
 */
package com.selteza.hisar.eqmshry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import service.SoapServiceStub;
import setup.AppSetup;

/** Starts the service stand-in on a free port, points the app at it, and walks the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /**
     * Replaced by serve when a test restarts it with other data; stopService stops whichever one
     * is current.
     */
    protected SoapServiceStub service;
    /**
     * Collects everything printed during a test, including the OTP lines.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream systemOut;

    /** The stand-in's data; a test may change it before the service starts. */
    protected String data() throws Exception {
        // Read fresh on every call, so a test can take this text, edit it and pass it to serve.
        return new String(Files.readAllBytes(Paths.get(SoapServiceStub.DATA_FILE)), StandardCharsets.UTF_8);
    }

    @Before
    public void startService() throws Exception {
        // The service prints each OTP on its console, as the SMS stand-in.
        systemOut = System.out;
        // Autoflush puts each printed line into the buffer at once, and UTF-8 matches how lastOtp
        // decodes the buffer.
        System.setOut(new PrintStream(console, true, "UTF-8"));
        serve(data());
    }

    /** (Re)starts the service with this data. */
    protected void serve(String data) throws Exception {
        if (service != null) {
            // The old service is stopped before a new one starts.
            service.stop();
        }
        // Port 0 asks for a free port; address reports the one that was chosen.
        service = SoapServiceStub.start(0, data);
        // AppSetup.init reads this property, so after a restart the app's later calls go to the
        // new service.
        System.setProperty(AppSetup.SERVICE_URL, service.address());
    }

    @After
    public void stopService() {
        service.stop();
        // Restores the real console and clears the property, so no address leaks into the next
        // test.
        System.setOut(systemOut);
        System.clearProperty(AppSetup.SERVICE_URL);
    }

    /** The last OTP that the service sent by SMS. */
    protected String lastOtp() {
        // Scans all output so far and keeps the last match, so a test that asks twice gets the
        // newer code. With 123456 and then 654321 printed, it returns 654321.
        Matcher otp = Pattern.compile("your OTP is (\\d{6})").matcher(new String(console.toByteArray(), StandardCharsets.UTF_8));
        String last = null;
        while (otp.find()) {
            last = otp.group(1);
        }
        // Fails the test when no OTP was printed, instead of returning null.
        assertNotNull("no OTP sent", last);
        return last;
    }

    /** Splash, the launcher, then its Continue button. */
    protected MainPage startMainPage() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Pressing Continue skips the splash pause.
        splash.btnContinue.performClick();
        MainPage mainPage = next(splash, MainPage.class);
        // MainPage opens with a progress dialog over its startup call, and callers get the page
        // only after that call ends.
        waitFor(() -> !mainPage.progressDialog.isShowing());
        return mainPage;
    }

    /** Builds the activity that {@code from} started last, which must be of the given class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent it returns here, so each call takes one started activity
        // off the list.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from that intent passes on its extras, and setup takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a spinner item as a user does. */
    protected static void select(Spinner spinner, int position) {
        // The two-argument form: Robolectric's shadow of the one-argument form reports the pick twice.
        spinner.setSelection(position, false);
        // Idling lets the posted selection callback run before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The exit menu asks first; No leaves the screen as it is. */
    protected static void exitAndSayNo(Activity activity) {
        // Runs the logout item's handler as a menu press would.
        shadowOf(activity).clickMenuItem(R.id.logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button is No: the dialog must close and the activity must not be finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** Runs the main looper until the condition holds, while the app's tasks talk to the service. */
    protected static void waitFor(BooleanSupplier condition) {
        // Allows ten seconds in all; after that the loop fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs whatever the background work has posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // A short sleep between polls gives the background threads and the HTTP service
                // time to work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
