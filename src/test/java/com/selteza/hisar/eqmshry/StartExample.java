/*
 * start clicks a button on the current screen, reads the intent that the click started from
 * Robolectric's record of started activities, and hands it to launch. launch builds the activity
 * named in that intent, takes it through setup and calls show. show runs the main looper for a
 * while so that replies can arrive, then prints the window's visible texts through print, which
 * walks the views depth-first.
 */
package com.selteza.hisar.eqmshry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (not part of the test run; it asserts nothing): Robolectric, as the
 * Android host, launches the manifest's launcher activity, and each screen is printed as the app
 * moves on: Splash, Continue to MainPage, Public to PublicView with the service's districts, then
 * BLO to BloLogin, where a BLO's mobile number asks the service for an OTP (printed by the service).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // The first screen is whichever activity the manifest marks as launcher, and the cast to
        // Splash that follows throws ClassCastException unless it is Splash.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launcher);
        ((Splash) splash).btnContinue.performClick();
        // getNextStartedActivity removes the intent it returns, so each later read on mainPage
        // gets the intent of the click just before it and not the Public one.
        MainPage mainPage = (MainPage) launch(shadowOf(splash).getNextStartedActivity());
        mainPage.publicButton.performClick();
        launch(shadowOf(mainPage).getNextStartedActivity());
        mainPage.bloButton.performClick();
        BloLogin login = (BloLogin) launch(shadowOf(mainPage).getNextStartedActivity());
        login.mobileInput.setText("9876543210");
        login.submitButton.performClick();
        show(login);
    }

    private static Activity launch(Intent intent) throws Exception {
        // The intent must name an explicit component, and asSubclass throws ClassCastException if
        // the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(activity);
        return activity;
    }

    private static void show(Activity activity) throws InterruptedException {
        // Lets the screen's calls to the service come back (a few seconds at most).
        for (int i = 0; i < 150; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        // The latest toast stays set for the whole test, so a toast shown on an earlier screen is
        // printed again after later screens.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Spinner is tested before ViewGroup because a Spinner is a ViewGroup; all of its
        // adapter's items are listed, not only the selected one.
        if (view instanceof Spinner && ((Spinner) view).getAdapter() != null) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                System.out.println("   [" + spinner.getAdapter().getItem(i) + "]");
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
