/*
 * Adds a transition flag to the toggle: setInTransition disables and dims it, and showPlaying or
 * showStopped end it and set on or off without telling the checked listener.
 */
package com.valteno.android.application.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A play/stop toggle with a third state while playback is starting or stopping (no taps then).
 */
public class WDTTriStateToggleButton extends WDTImageToggleButton {

    private boolean inTransition;

    public WDTTriStateToggleButton(Context context) {
        super(context);
    }

    public WDTTriStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showPlaying() {
        clearInTransition();
        setChecked(true);
    }

    public void showStopped() {
        clearInTransition();
        setChecked(false);
    }

    /**
     * Disabled, the view ignores taps, so the state cannot flip while a transition is under way.
     */
    public void setInTransition() {
        inTransition = true;
        setEnabled(false);
        setAlpha(0.5f);
    }

    public void clearInTransition() {
        inTransition = false;
        setEnabled(true);
        setAlpha(1f);
    }

    public boolean isInTransition() {
        return inTransition;
    }
}
