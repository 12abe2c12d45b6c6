/*
 * Handles the forced-update dialog's positive button. It reuses OpenStoreListener to launch the
 * store page, then finishes every activity in the outer activity's task, so the app cannot go on
 * without updating.
 */
package com.selteza.hisar.eqmshry;

import android.content.DialogInterface;

/** The forced update's UPDATE button: opens this app's store page and ends the app. */
public final class ExitOnUpdateListener implements DialogInterface.OnClickListener {
    public final MainPage.VersionCheckTask task;

    public ExitOnUpdateListener(MainPage.VersionCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new OpenStoreListener(task).onClick(dialog, which);
        task.outer.finishAffinity();
    }
}
