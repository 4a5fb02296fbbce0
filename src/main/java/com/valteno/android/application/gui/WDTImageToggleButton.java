/*
 * Keeps its own checked flag and mirrors it into the view's selected state, so a selector drawable
 * keyed on state_selected shows on or off.
 */
package com.valteno.android.application.gui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * An image button that stays on or off; each tap flips it and tells the listener.
 */
public class WDTImageToggleButton extends AppCompatImageButton {

    public interface CheckedChangeListener {
        void onCheckedChanged(WDTImageToggleButton button, boolean checked);
    }

    private boolean checked;
    private CheckedChangeListener listener;

    public WDTImageToggleButton(Context context) {
        super(context);
    }

    public WDTImageToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes state silently: the checked listener hears only of taps, never of calls here.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
    }

    @Override
    public boolean performClick() {
        // Flips before super.performClick, so the checked listener and any click listener already
        // see the new state.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        return super.performClick();
    }
}
