/*
 * Switches the subclass-supplied tabLayout between fixed and scrollable mode on configuration
 * changes and saves the selected tab under tabKey when paused.
 */
package com.valteno.android.application.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;

import unnamed.Prefs;

/**
 * Base activity with a tab layout whose tab mode adapts to the display width.
 */
public abstract class WDTBaseTabActivity extends WDTBaseActivity {
    /**
     * Must be assigned by the subclass before a configuration change, or a pause with tabKey set,
     * since both dereference it.
     */
    protected TabLayout tabLayout;
    protected String tabKey;
    protected int savedTabIndex = Integer.MIN_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateTabMode();
    }

    private void updateTabMode() {
        int tabsWidth = tabLayout.getWidth();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;

        // Zero means the layout has not been measured yet; it then counts as full width, which
        // picks scrollable mode.
        if (tabsWidth == 0) {
            tabsWidth = displayWidth;
        }

        // With a 1080 px display, tabs 720 px wide give fixed mode and tabs 1080 px wide give
        // scrollable.
        if (tabsWidth < displayWidth) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Store current tab.
        if (tabKey != null) {
            // Stores -1 when no tab is selected.
            Prefs.putInt(tabLayout.getSelectedTabPosition(), tabKey);
            Prefs.apply();
        }
    }
}
