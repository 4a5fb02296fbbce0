package com.valteno.android.whitelabel.fragments.location.audioForecast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;

/**
 * Displays a block of forecast text in a TextView that scrolls on its own.
 */
public class ForecastTextFragment extends Fragment {

    private String forecastText;

    /**
     * The text is kept in a plain field set by this factory, not in the fragment arguments.
     */
    public static ForecastTextFragment newInstance(String forecastText) {

        ForecastTextFragment f = new ForecastTextFragment();

        f.setForecastText(forecastText);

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

        // getView() is available here because onActivityCreated runs after onCreateView has
        // returned the view.
        TextView v = (TextView)getView().findViewById(R.id.forecastText);

        if (v != null) {
            // Without a movement method the TextView would clip long text instead of scrolling it.
            v.setMovementMethod(new ScrollingMovementMethod());
            v.setText(forecastText);
        }
    }
}
