/*
 * Dialog button listener that cancels the dialog it was clicked in, whatever button it is attached
 * to.
 */
package com.selteza.hisar.eqmshry;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
  }
}
