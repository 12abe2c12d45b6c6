/*
 * Checks MainPage's language switch, the version check, the exit menus and the copy/cut block on
 * the mobile field. The version tests rewrite the version record in the service data and restart
 * the service before MainPage opens, so the check meets a newer version, either optional or
 * forced. Store intents are compared with the fixed store page of this package.
 */
package com.selteza.hisar.eqmshry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 13: language, version check, exit menus and copy/cut off, from Splash. */
public class MainPageJobsTest extends JobTestBase {
    /**
     * The page expected for this package, built the same way OpenStoreListener builds it.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.selteza.hisar.eqmshry";

    @Test
    public void hindiRestartsMainPageInHindiAndIsKeptForPublicView() {
        MainPage mainPage = startMainPage();
        // Position 2 is Hindi. Picking it restarts MainPage, so the next started activity is a
        // MainPage in Hindi.
        select(mainPage.spinner, 2);
        MainPage hindi = next(mainPage, MainPage.class);
        waitFor(() -> !hindi.progressDialog.isShowing());
        assertEquals("बीएलओ", hindi.bloButton.getText().toString());

        // Picking the language already in use only shows a toast and starts nothing.
        select(hindi.spinner, 2);
        assertEquals("यह भाषा पहले से चुनी हुई है", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hindi).getNextStartedActivity());

        hindi.publicButton.performClick();
        PublicView publicView = next(hindi, PublicView.class);
        // Districts load in the background, and the adapter appears when they arrive. The saved
        // Hindi also reaches these names.
        waitFor(() -> publicView.districtSpinner.getAdapter() != null);
        SpinnerAdapter districts = publicView.districtSpinner.getAdapter();
        assertEquals("हिसार", districts.getItem(1));
        assertEquals("फतेहाबाद", districts.getItem(2));
    }

    /**
     * Set by updateDialog, so tests can check the screen under the dialog.
     */
    private MainPage mainPage;

    private AlertDialog updateDialog(String action) throws Exception {
        // Rewrites the version record to a newer 1.10, build 110, with the last field set to the
        // given action: 0 in the optional test and 1 in the forced one. If the record text does
        // not match exactly, nothing is replaced, no dialog appears and the wait below times out.
        serve(data().replace("version|129|1.9|19|0", "version|129|1.10|110|" + action));
        // The dialog showing before the start is remembered, so the wait can tell a new dialog
        // from it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        mainPage = startMainPage();
        // The wait skips the progress dialog, which is itself an AlertDialog, and any dialog left
        // from earlier.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerOptionalVersionOffersUpdateOrIgnore() throws Exception {
        // Optional update: the buttons read UPDATE and IGNORE, and MainPage keeps running.
        AlertDialog dialog = updateDialog("0");
        assertEquals("UPDATE", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("IGNORE", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(mainPage.isFinishing());

        // UPDATE opens the store page without ending the app, unlike the forced case.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(mainPage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());

        // IGNORE only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedVersionClearsTheUserAndEndsTheApp() throws Exception {
        android.content.SharedPreferences user = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("User", 0);
        // A user is stored first, so the forced check can be seen clearing it.
        user.edit().putString("userType", "BLO").commit();
        AlertDialog dialog = updateDialog("1");
        assertTrue(user.getAll().isEmpty());
        assertEquals("CANCEL", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The screen under the dialog stays until a button is pressed.
        assertFalse(mainPage.isFinishing());

        // Either button ends the app; UPDATE opens the store page first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORE_PAGE, shadowOf(mainPage).getNextStartedActivity().getDataString());
        assertTrue(mainPage.isFinishing());

        // Clears the finishing flag, so the CANCEL press is checked on its own.
        shadowOf(mainPage).resetIsFinishing();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mainPage.isFinishing());
    }

    @Test
    public void versionsCompareByParts() {
        // Parts compare as numbers: 1.10 is above 1.9, surrounding spaces are ignored, and 09
        // equals 9.
        assertTrue(MainPage.parseVersion("1.10") > MainPage.parseVersion("1.9"));
        assertTrue(MainPage.parseVersion(" 2.0 ") > MainPage.parseVersion("1.9"));
        assertEquals(MainPage.parseVersion("1.9"), MainPage.parseVersion("1.09"));
    }

    @Test
    public void exitMenusAskAndNoStays() {
        MainPage mainPage = startMainPage();
        // Every screen with the exit menu is checked: MainPage, PublicView and BloLogin.
        exitAndSayNo(mainPage);
        mainPage.publicButton.performClick();
        exitAndSayNo(next(mainPage, PublicView.class));
        mainPage.bloButton.performClick();
        exitAndSayNo(next(mainPage, BloLogin.class));
    }

    @Test
    public void copyAndCutAreOffOnTheMobileInput() {
        MainPage mainPage = startMainPage();
        mainPage.bloButton.performClick();
        BloLogin login = next(mainPage, BloLogin.class);
        // Long press is turned off, so that gesture cannot bring up the selection menu.
        assertFalse(login.mobileInput.isLongClickable());
        // A real menu with copy, cut and paste is handed to the field's custom action mode
        // callback, which must remove the first two and keep paste.
        Menu menu = new PopupMenu(login, login.mobileInput).getMenu();
        menu.add(0, android.R.id.copy, 0, "Copy");
        menu.add(0, android.R.id.cut, 0, "Cut");
        menu.add(0, android.R.id.paste, 0, "Paste");
        login.mobileInput.getCustomSelectionActionModeCallback().onCreateActionMode(null, menu);
        assertNull(menu.findItem(android.R.id.copy));
        assertNull(menu.findItem(android.R.id.cut));
        assertNotNull(menu.findItem(android.R.id.paste));
    }
}
