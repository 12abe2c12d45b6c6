/*
 * Dialog button listener that cancels its own dialog, whichever button was pressed.
 */
package com.selteza.hisar.eqmshry;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
