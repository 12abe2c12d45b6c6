/*
 * Runs PublicView's booth search dialog. A click binds a new adapter over the loaded booth list
 * and shows the dialog. Typed text narrows that adapter through its filter. A picked row copies
 * the booth's number, name and coordinates into PublicView, then starts a queue lookup. All state
 * lives on the outer PublicView, reached through the holder, so the adapter set on click must
 * exist before any text change or pick arrives.
 */
package com.selteza.hisar.eqmshry;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import common.BoothAdapter;
import common.BoothInfo;

/**
 * Opens the booth search dialog over the loaded booths, narrows the list as text is typed, and on
 * a pick shows the booth and its map row and loads its queue.
 */
public final class BoothClickListener implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    public final PublicView.PublicViewHolder holder;

    public BoothClickListener(PublicView.PublicViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        PublicView outer = this.holder.outer;
        // A new adapter on every open brings back the full list, since the last filter may have
        // narrowed the old one.
        outer.adapter = new BoothAdapter(outer, outer.boothList);
        outer.searchListView.setAdapter(outer.adapter);
        outer.searchListView.setOnItemClickListener(this);
        // The watcher is detached while the box is cleared, so clearing runs no filter. Re-adding
        // it afterwards keeps it registered once, however often the dialog opens.
        outer.searchEditText.removeTextChangedListener(this);
        outer.searchEditText.setText("");
        outer.searchEditText.addTextChangedListener(this);
        outer.searchDialog.show();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PublicView outer = this.holder.outer;
        // The position indexes the adapter, which after filtering holds only the matching booths,
        // so the booth is read from the adapter and not from boothList.
        BoothInfo booth = outer.adapter.getItem(position);
        outer.selectedBooth = booth.boothNo;
        outer.boothLabel.setText(booth.boothName);
        outer.destLatitude = booth.latitude;
        outer.destLongitude = booth.longitude;
        outer.mapLayout.setVisibility(View.VISIBLE);
        outer.searchDialog.dismiss();
        // The lookup is given the booth, assembly and district codes in that order. The last two
        // are whatever PublicView stored when the spinners were picked.
        outer.new QueueDetailLoader().execute(outer.selectedBooth, outer.selectedAssembly, outer.selectedDistrictCode);
    }

    @Override
    public final void afterTextChanged(Editable text) {
        this.holder.outer.adapter.getFilter().filter(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
