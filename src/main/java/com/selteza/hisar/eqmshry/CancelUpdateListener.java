/*
 * Handles the forced-update dialog's negative button: it cancels the dialog, then finishes every
 * activity in the task of the VersionCheckTask's outer activity.
 */
package com.selteza.hisar.eqmshry;

import android.content.DialogInterface;

/** The forced update's CANCEL button: closes the dialog and ends the app. */
public final class CancelUpdateListener implements DialogInterface.OnClickListener {
    public final MainPage.VersionCheckTask task;

    public CancelUpdateListener(MainPage.VersionCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        task.outer.finishAffinity();
    }
}
