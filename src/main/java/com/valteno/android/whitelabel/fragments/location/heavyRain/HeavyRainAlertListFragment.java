/*
 * Shows the location's heavy rain alerts with the list, row layout and tap handling of
 * CustomAlertListFragment.
 */
package com.valteno.android.whitelabel.fragments.location.heavyRain;

import com.valteno.android.location.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.whitelabel.fragments.location.customAlert.CustomAlertListFragment;

import java.util.List;

import unnamed.WeatherAlerts;

/**
 * The location's heavy rain alerts.
 */
public class HeavyRainAlertListFragment extends CustomAlertListFragment {

    /**
     * Only the feed's list changes; a null result is shown as an empty list by getShownAlerts.
     */
    @Override
    protected List<WDTCustomAlert> getAlerts(WeatherAlerts feed) {
        return feed.getHeavyRainAlerts();
    }
}
