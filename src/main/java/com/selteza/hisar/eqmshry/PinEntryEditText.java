/*
 * An EditText that holds at most four characters, through a length filter set in the constructor
 * used when it is inflated from a layout.
 */
package com.selteza.hisar.eqmshry;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/** The 4-digit PIN field of SetMpinBlo and ValidateMpinBlo. */
public class PinEntryEditText extends EditText {
    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFilters replaces any filters from XML attributes, so a maxLength in the layout has no
        // effect.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }
}
