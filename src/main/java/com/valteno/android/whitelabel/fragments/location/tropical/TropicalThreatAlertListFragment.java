/*
 * Supplies the inherited custom alert list with the tropical threat alerts taken from whichever
 * weather alerts feed it is handed, leaving their display to the base class.
 */
package com.valteno.android.whitelabel.fragments.location.tropical;

import com.valteno.android.location.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.whitelabel.fragments.location.customAlert.CustomAlertListFragment;

import java.util.List;

import unnamed.WeatherAlerts;

/**
 * The location's tropical threat alerts.
 */
public class TropicalThreatAlertListFragment extends CustomAlertListFragment {

    @Override
    protected List<WDTCustomAlert> getAlerts(WeatherAlerts feed) {
        return feed.getTropicalThreatAlerts();
    }
}
