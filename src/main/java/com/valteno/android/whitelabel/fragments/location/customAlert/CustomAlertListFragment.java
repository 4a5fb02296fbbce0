/*
 * Lists the custom alerts of one location as tappable rows, one row for each alert, and rebuilds
 * the rows through bind. bind runs when the view is created, when setLocation changes the
 * location, and each time the observed location notifies its observers. getAlerts is the hook that
 * picks which alert list of the feed is shown, and subclasses override it. A tap, or
 * selectAlertById with a matching id, opens the detail activity with the alert and the location.
 */
package com.valteno.android.whitelabel.fragments.location.customAlert;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.WeatherAlerts;

/**
 * The location's custom (polygon) alerts, one row each; a tap opens the alert's details.
 */
public class CustomAlertListFragment extends Fragment {

    private WDTLocation location;
    private LinearLayout listView;
    private final Observer locationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            bind();
        }
    };

    /** The alerts this list shows, from the location's custom alert feed. */
    protected List<WDTCustomAlert> getAlerts(WeatherAlerts feed) {
        // May return null, and getShownAlerts turns that into an empty list.
        return feed.getOtherAlerts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new LinearLayout(getActivity());
        listView.setOrientation(LinearLayout.VERTICAL);
        bind();
        return listView;
    }

    public void setLocation(WDTLocation newLocation) {
        // The previous location's observer is removed first, so an old location no longer rebuilds
        // this list.
        if (location != null) {
            location.deleteObserver(locationObserver);
        }
        location = newLocation;
        if (location != null) {
            location.addObserver(locationObserver);
        }
        bind();
    }

    public List<WDTCustomAlert> getShownAlerts() {
        WeatherAlerts feed = location != null ? location.getCustomAlertFeed() : null;
        List<WDTCustomAlert> alerts = feed != null ? getAlerts(feed) : null;
        // Never null: a missing location, feed or list gives an empty list, so callers can loop
        // without checks.
        return alerts != null ? alerts : new ArrayList<WDTCustomAlert>();
    }

    private void bind() {
        // setLocation and location updates can arrive before onCreateView; the rows are built
        // there once the view exists.
        if (listView == null) {
            return;
        }
        // Old rows are removed so a rebuild does not add the same alerts twice.
        listView.removeAllViews();
        DateFormatter formatter = new DateFormatter("M/d h:mm a");
        for (final WDTCustomAlert alert : getShownAlerts()) {
            TextView row = new TextView(getActivity());
            row.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
            row.setTextColor(Color.WHITE);
            row.setPadding(24, 16, 24, 16);
            // The second line with the expiry time appears only when the alert has an expiration.
            String expiry = alert.getExpiration() != null ? "\nuntil " + formatter.format(alert.getExpiration()) : "";
            row.setText(alert.getTitle() + expiry);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlert(alert);
                }
            });
            listView.addView(row);
        }
    }

    private void showAlert(WDTCustomAlert alert) {
        Bundle extras = new Bundle();
        // The detail activity receives the alert under "alert" and the location under "location".
        extras.putParcelable("alert", alert);
        extras.putParcelable("location", location);
        IntentUtils.startActivity(getActivity(), WHTCustomAlertDetailActivity.class, extras, 0);
    }

    /** Opens the alert whose id came with a push alert, if this list holds it. */
    public void selectAlertById(String uid) {
        for (WDTCustomAlert alert : getShownAlerts()) {
            // A push id may match either getId or getAlertId; only the first match opens, and a
            // null uid opens nothing.
            if (uid != null && (uid.equals(alert.getId()) || uid.equals(alert.getAlertId()))) {
                showAlert(alert);
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing the observer stops the location from holding on to and rebuilding this
        // destroyed fragment.
        if (location != null) {
            location.deleteObserver(locationObserver);
        }
        super.onDestroy();
    }
}
