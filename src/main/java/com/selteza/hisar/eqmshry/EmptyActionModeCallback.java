/*
 * Refuses every text-selection action mode; BloLogin sets it on the OTP field.
 */
package com.selteza.hisar.eqmshry;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public final class EmptyActionModeCallback implements ActionMode.Callback {
    /**
     * Returning false from onCreateActionMode stops the mode from starting, so no cut, copy, paste
     * or select menu appears.
     */
    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
    @Override public void onDestroyActionMode(ActionMode mode) { }
}
