/*
 * Lets the selection menu open but strips its copy and cut items; BloLogin sets it on the mobile
 * number field.
 */
package com.selteza.hisar.eqmshry;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public final class NoCopyCutCallback implements ActionMode.Callback {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Each item is looked up before removal because a menu may lack it, as when nothing is
        // selected yet.
        if (menu.findItem(android.R.id.copy) != null) {
            menu.removeItem(android.R.id.copy);
        }
        if (menu.findItem(android.R.id.cut) != null) {
            menu.removeItem(android.R.id.cut);
        }
        // Returning true keeps the mode, so the remaining items such as paste stay usable.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }

    @Override
    public void onDestroyActionMode(ActionMode mode) { }
}
