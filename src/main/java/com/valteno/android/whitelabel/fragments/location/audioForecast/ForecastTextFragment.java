/*
 * Displays one forecast text in a scrollable TextView. newInstance stores the text, onCreateView
 * inflates the layout, and onActivityCreated binds the text once the fragment's view exists.
 */
package com.valteno.android.whitelabel.fragments.location.audioForecast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;

public class ForecastTextFragment extends Fragment {

    /**
     * Key under which the text is kept in the arguments bundle.
     */
    private static final String ARG_FORECAST_TEXT = "forecastText";

    private String forecastText;

    /**
     * The text is set on a field by this factory and also kept in the fragment arguments.
     */
    public static ForecastTextFragment newInstance(String forecastText) {

        ForecastTextFragment f = new ForecastTextFragment();

        f.setForecastText(forecastText);

        Bundle args = new Bundle();
        args.putString(ARG_FORECAST_TEXT, forecastText);
        f.setArguments(args);

        return f;
    }

    private void setForecastText(String forecastText) {

        this.forecastText = forecastText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_audioforecast_detail, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        bindText();
    }

    private void bindText() {

        // getView is non-null here because bindText runs from onActivityCreated, after
        // onCreateView has returned the view.
        TextView v = (TextView)getView().findViewById(R.id.forecastText);

        // After the system recreates the fragment, the field is null but the arguments bundle
        // survives, so the text is read back from there.
        if (forecastText == null && getArguments() != null) {
            forecastText = getArguments().getString(ARG_FORECAST_TEXT);
        }

        if (v != null) {
            // ScrollingMovementMethod lets long text scroll inside the TextView itself rather than
            // in a parent container.
            v.setMovementMethod(new ScrollingMovementMethod());
            v.setText(forecastText);
        }
    }
}
