/*
 * OK handler of a confirm dialog in MainActivityBlo. It closes the dialog and empties the male and
 * female inputs. It then reloads the booth's queue details through SingleQueueDetailTask, using
 * the booth number, the assembly code and the stored mobile number and API key.
 */
package com.selteza.hisar.eqmshry;

import android.content.DialogInterface;

import setup.AppSetup;

public final class ResetDialogOkListener implements DialogInterface.OnClickListener {
    public final MainActivityBlo.ConfirmDialogHolder holder;

    public ResetDialogOkListener(MainActivityBlo.ConfirmDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.holder.outer.maleInput.setText("");
        this.holder.outer.femaleInput.setText("");
        AppSetup.init();
        this.holder.outer.new SingleQueueDetailTask().execute(new String[]{this.holder.outer.boothNo, this.holder.outer.assemblyCode, this.holder.outer.userPrefs.getString("userMobile", ""), this.holder.outer.userPrefs.getString("apikey", "")});
    }
}
