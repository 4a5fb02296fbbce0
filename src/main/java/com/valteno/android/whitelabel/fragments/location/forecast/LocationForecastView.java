package com.valteno.android.whitelabel.fragments.location.forecast;

import com.valteno.android.location.WDTLocation;

/**
 * A view of a location's forecast, shown again for each new location.
 */
public interface LocationForecastView {
    void setLocation(WDTLocation location);
}
