/*
 * Meant to run on a background thread. It sleeps for the pause, then posts the switch to MainPage
 * onto the given handler, so starting the activity and finishing Splash happen on the handler's
 * thread.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.selteza.hisar.eqmshry.MainPage;

/** Run on a thread of its own by Splash: after a short pause, opens MainPage on the handler and closes Splash. */
public final class DelayedNavigator implements Runnable {
    public static final long PAUSE_MILLIS = 2000;
    private final Activity splash;
    private final Handler handler;

    public DelayedNavigator(Activity splash, Handler handler) {
        this.splash = splash;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // An interrupt during the pause cancels navigation; nothing is posted.
            Thread.sleep(PAUSE_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Continue may have opened MainPage already.
                if (!splash.isFinishing()) {
                    splash.startActivity(new Intent(splash, MainPage.class));
                    splash.finish();
                }
            }
        });
    }
}
