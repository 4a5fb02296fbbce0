package com.valteno.android.application.gui;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * A check box with a third, pending state while a change is on its way to the server.
 */
public class WDTTriStateCheckBox extends AppCompatCheckBox {

    private boolean indeterminate;

    public WDTTriStateCheckBox(Context context) {
        super(context);
    }

    public WDTTriStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Waiting for the answer: greyed and not tappable until setChecked or setIndeterminate(false). */
    public void showPending() {
        setIndeterminate(true);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        setEnabled(!indeterminate);
        setAlpha(indeterminate ? 0.5f : 1f);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    @Override
    public void setChecked(boolean checked) {
        if (indeterminate) {
            setIndeterminate(false);
        }
        super.setChecked(checked);
    }
}
