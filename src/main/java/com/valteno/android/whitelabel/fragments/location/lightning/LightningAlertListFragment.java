/*
 * Shows one text banner for lightning near the location and hides it when there is nothing to
 * show. bind writes live lightning text with the all-clear time when LightningUtils reports
 * lightning, and otherwise writes the last push alert's text. bind runs when the view is created,
 * on setLocation, and each time the observed location notifies its observers. showAlert stores the
 * push text, switches to the alert's location and asks that location to refresh its lightning
 * data.
 */
package com.valteno.android.whitelabel.fragments.location.lightning;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteno.android.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;

import java.util.Observable;
import java.util.Observer;

import unnamed.LightningUtils;

/**
 * Lightning near the location: shown while strikes are recent, with the time until the all-clear.
 */
public class LightningAlertListFragment extends Fragment {

    private WDTLocation location;
    private TextView summaryView;
    /**
     * pushText is replaced only by the next showAlert, so it shows again whenever no lightning is
     * reported.
     */
    private String pushText;
    private final Observer locationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            bind();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        summaryView = new TextView(getActivity());
        summaryView.setBackgroundColor(Color.rgb(0x45, 0x27, 0xA0));
        summaryView.setTextColor(Color.WHITE);
        summaryView.setPadding(24, 16, 24, 16);
        bind();
        return summaryView;
    }

    public void setLocation(WDTLocation newLocation) {
        if (location != null) {
            location.deleteObserver(locationObserver);
        }
        location = newLocation;
        if (location != null) {
            location.addObserver(locationObserver);
        }
        bind();
    }

    /** A lightning push alert for the location: its text shows until the feed has news. */
    public void showAlert(WDTPushAlert alert, WDTLocation alertLocation) {
        // The push text is stored before setLocation, so the bind inside setLocation can already
        // show it.
        pushText = alert != null ? alert.getDescription() : null;
        setLocation(alertLocation);
        if (alertLocation != null) {
            // This asks the location for new lightning data; once the location notifies its
            // observers, bind shows the live text if lightning is reported.
            alertLocation.refreshLightning();
        }
    }

    private void bind() {
        if (summaryView == null) {
            return;
        }
        boolean lightning = location != null && LightningUtils.isLightning(location);
        String text = lightning ? "Lightning nearby. " + LightningUtils.getAllClearText(location) : pushText;
        summaryView.setText(text);
        // A null or empty text hides the banner completely (GONE), so it takes up no space.
        summaryView.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // Removing the observer keeps the location from calling bind on this destroyed fragment.
        if (location != null) {
            location.deleteObserver(locationObserver);
        }
        super.onDestroy();
    }
}
