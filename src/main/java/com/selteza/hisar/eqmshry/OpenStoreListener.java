/*
 * Builds a view intent for the store listing of this package and starts it from the
 * VersionCheckTask's outer activity. ExitOnUpdateListener calls onClick directly before ending the
 * app.
 */
package com.selteza.hisar.eqmshry;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The update dialog's UPDATE button: opens this app's store page. */
public final class OpenStoreListener implements DialogInterface.OnClickListener {
    public final MainPage.VersionCheckTask task;

    public OpenStoreListener(MainPage.VersionCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + task.outer.getPackageName());
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, storeUri);
        // The store activity starts in a task of its own, so finishAffinity on this app's task
        // does not close it.
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        task.outer.startActivity(storeIntent);
    }
}
