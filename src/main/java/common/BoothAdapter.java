/*
 * Shows BoothInfo rows in a one-line platform layout. Each row and each filter match use
 * BoothInfo.toString, which is the booth name.
 */
package common;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The booths of the search dialog; its filter keeps those whose name starts a word with the typed text. */
public final class BoothAdapter extends ArrayAdapter<BoothInfo> {
    public BoothAdapter(Context context, List<BoothInfo> booths) {
        super(context, android.R.layout.simple_list_item_1, booths);
    }
}
