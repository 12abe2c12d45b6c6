/*
 * Handles an item selection on the holder's outer object. It records the chosen assembly code and
 * resets the booth label. For code "0" it hides the dependent layouts; for any other code it
 * starts AssemblyLoader with the district and assembly codes.
 */
package com.selteza.hisar.eqmshry;

import android.view.View;
import android.widget.AdapterView;

import setup.AppSetup;

public final class PublicViewItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final PublicView.PublicViewHolder holder;

    public PublicViewItemSelectedListener(PublicView.PublicViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes assemblyCodes directly, so that list must follow the adapter's order;
        // String.valueOf turns any element into text.
        this.holder.outer.selectedAssembly = String.valueOf(this.holder.outer.assemblyCodes.get(position));

        // Text and hint are cleared on every change, so a booth from the earlier assembly is not
        // left showing.
        this.holder.outer.boothLabel.setText("");
        this.holder.outer.boothLabel.setHint("");

        if (this.holder.outer.selectedAssembly.equals("0")) {
            this.holder.outer.assemblyLayout.setVisibility(View.GONE);
            this.holder.outer.mapLayout.setVisibility(View.GONE);
            this.holder.outer.messageView.setVisibility(View.GONE);
        } else {
            this.holder.outer.assemblyLayout.setVisibility(View.GONE);
            AppSetup.init();
            this.holder.outer.boothLabel.setHint(this.holder.outer.getResources().getString(R.string.select));
            this.holder.outer.new AssemblyLoader().execute(new String[]{this.holder.outer.selectedDistrictCode, this.holder.outer.selectedAssembly});
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
