package com.valteno.android.whitelabel.fragments.location.forecast;

/**
 * The daily forecasts as the collection layout ("ABCLocation") shows them.
 */
public class CollectionForecastFragment extends ForecastDetailFragment {

    @Override
    public String getMediaKey() {
        return "CollectionForecast";
    }
}
