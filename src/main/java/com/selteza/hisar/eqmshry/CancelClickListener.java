/*
 * Holds no state, so one instance can serve any dialog button that should just cancel, which also
 * runs any cancel listener.
 */
package com.selteza.hisar.eqmshry;

import android.content.DialogInterface;

/**
 * Closes the dialog it is attached to. It serves as the exit prompt's "No" button.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
