/*
 * Lists the location's daily forecasts, one text row for each day. bind rebuilds the rows when the
 * view is created and each time setLocation is called, and it reads the days from the location's
 * megafeed. Nothing here observes the location for updates, so new data appears only after
 * setLocation runs again.
 */
package com.valteno.android.whitelabel.fragments.location.forecast;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;

import unnamed.DailyForecast;
import unnamed.WeatherReport;

/**
 * The location's daily forecasts: one row a day with its high, low and summary.
 */
public class ForecastDetailFragment extends BaseMediaFragment implements LocationForecastView {

    private WDTLocation location;
    private LinearLayout daysView;

    @Override
    public String getMediaKey() {
        return "ForecastDetail";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        daysView = new LinearLayout(getActivity());
        daysView.setOrientation(LinearLayout.VERTICAL);
        daysView.setPadding(24, 8, 24, 8);
        bind();
        return daysView;
    }

    @Override
    public void setLocation(WDTLocation location) {
        this.location = location;
        bind();
    }

    private void bind() {
        if (daysView == null || location == null) {
            return;
        }
        // Rows are cleared before the data check, so a location with no forecasts shows an empty
        // list, not the previous location's days.
        daysView.removeAllViews();
        WeatherReport report = location.getMegafeed();
        if (report == null || report.getDailyForecasts() == null) {
            return;
        }
        for (DailyForecast day : report.getDailyForecasts()) {
            TextView row = new TextView(getActivity());
            row.setTextColor(Color.BLACK);
            row.setPadding(0, 8, 0, 8);
            // The first line of each row holds the day name with its high and low temperatures,
            // and the second line holds the summary.
            row.setText(String.format("%s  %s / %s\n%s", day.getDayName(), day.getHighTempText(),
                    day.getLowTempText(), day.getSummary()));
            daysView.addView(row);
        }
    }
}
