/*
 * Holds a toolbar whose page-specific buttons are tracked apart from its other children. addButton
 * places each button at the end edge, and clearButtons or reset removes only those buttons.
 */
package com.valteno.android.whitelabel.gui;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's header bar: a toolbar with a title and the current page's buttons at its end.
 */
public class WHTHeaderBar extends Toolbar {

    /**
     * Implemented by hosts that can hand out the shared header bar.
     */
    public interface HeaderBarProvider {
        WHTHeaderBar getHeaderBar();
    }

    /**
     * Only views added through addButton, so clearing them leaves the title and any other children
     * in place.
     */
    private final List<View> buttons = new ArrayList<>();

    public WHTHeaderBar(Context context) {
        super(context);
    }

    public WHTHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addButton(View button) {
        // Each button sits at the end edge, centred vertically. Only margins are kept from its own
        // layout params.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL);
        if (button.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams given = (MarginLayoutParams) button.getLayoutParams();
            params.setMargins(given.leftMargin, given.topMargin, given.rightMargin, given.bottomMargin);
        }
        addView(button, params);
        buttons.add(button);
    }

    public void clearButtons() {
        for (View button : buttons) {
            removeView(button);
        }
        buttons.clear();
    }

    public void reset() {
        clearButtons();
        // Clears the title as well as the buttons.
        setTitle(null);
    }
}
