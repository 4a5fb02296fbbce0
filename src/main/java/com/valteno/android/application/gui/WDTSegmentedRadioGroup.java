package com.valteno.android.application.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of radio buttons shown as one segmented control.
 */
public class WDTSegmentedRadioGroup extends RadioGroup {

    public WDTSegmentedRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public WDTSegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
