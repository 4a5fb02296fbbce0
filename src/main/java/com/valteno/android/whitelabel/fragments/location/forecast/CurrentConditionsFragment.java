/*
 * Shows the top summary of the location screen: its name, the current temperature and a short text
 * about the conditions. onCreateView builds three stacked text views and bind fills them from the
 * location's megafeed. bind runs only when the view is created and when setLocation is called,
 * because this fragment does not observe the location for updates.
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

import unnamed.CurrentConditions;
import unnamed.WeatherReport;

/**
 * The summary at the top of the location screen: the place, its temperature and the conditions.
 */
public class CurrentConditionsFragment extends BaseMediaFragment implements LocationForecastView {

    private WDTLocation location;
    private TextView placeView;
    private TextView temperatureView;
    private TextView summaryView;

    @Override
    public String getMediaKey() {
        return "CurrentConditions";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 16, 24, 16);
        placeView = new TextView(getActivity());
        placeView.setTextSize(18);
        temperatureView = new TextView(getActivity());
        temperatureView.setTextSize(48);
        summaryView = new TextView(getActivity());
        for (TextView view : new TextView[] { placeView, temperatureView, summaryView }) {
            view.setTextColor(Color.BLACK);
            root.addView(view);
        }
        // If setLocation ran before the view existed, this bind fills in the stored location.
        bind();
        return root;
    }

    @Override
    public void setLocation(WDTLocation location) {
        this.location = location;
        bind();
    }

    private void bind() {
        // Either call order works: the views may not exist yet, or the location may not be set
        // yet.
        if (placeView == null || location == null) {
            return;
        }
        placeView.setText(location.getDisplayName());
        WeatherReport report = location.getMegafeed();
        CurrentConditions conditions = report != null ? report.getCurrentConditions() : null;
        // "--" holds the temperature's place while the megafeed or its current conditions are
        // missing.
        temperatureView.setText(conditions != null ? conditions.getTemperatureText() : "--");
        summaryView.setText(conditions != null ? conditions.getSummaryShort() : "");
    }
}
