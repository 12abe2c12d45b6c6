/*
 * Action mode callback that refuses every action mode: onCreateActionMode returns false, which
 * tells the platform to abort creating the mode, so no text selection menu appears; the other
 * callbacks do nothing.
 */
package com.selteza.hisar.eqmshry;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public final class DisabledActionCallback implements ActionMode.Callback {
  @Override
  public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    return false;
  }

  @Override
  public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  @Override
  public final void onDestroyActionMode(ActionMode mode) {

  }

  @Override
  public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }
}
