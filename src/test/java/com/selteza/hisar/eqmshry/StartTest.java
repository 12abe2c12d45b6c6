/*
 * Checks that continuing from Splash reaches MainPage with its BLO and Public buttons, and that
 * Splash on its own shows a time and then opens MainPage once it is finishing.
 */
package com.selteza.hisar.eqmshry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends JobTestBase {
    @Test
    public void continueOpensMainPageWithBloAndPublic() {
        MainPage mainPage = startMainPage();
        assertEquals(View.VISIBLE, mainPage.bloButton.getVisibility());
        assertEquals("BLO", mainPage.bloButton.getText().toString());
        assertEquals("Public", mainPage.publicButton.getText().toString());
    }

    @Test
    public void delayedNavigatorOpensMainPageAfterThePause() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The pattern takes any two digits, a colon and two digits, such as 09:45, and does not
        // check the range of hours or minutes.
        assertTrue(splash.timetv.getText().toString().matches("\\d\\d:\\d\\d"));
        // The started intent is read only after Splash is finishing; read earlier, none may be
        // recorded yet, and getComponent would then fail on null.
        waitFor(splash::isFinishing);
        assertEquals(MainPage.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
