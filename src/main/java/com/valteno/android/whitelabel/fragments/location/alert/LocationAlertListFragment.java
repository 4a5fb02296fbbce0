package com.valteno.android.whitelabel.fragments.location.alert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.common.push.WDTGooglePushService;
import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.whitelabel.WHTMainActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.FragmentUtils;

/**
 * Show all active alerts for a given location.
 */
public class LocationAlertListFragment extends ListFragment {
    /** The location to show. */
    private WDTLocation location;
    /** The list of alerts to show. Derived from location. */
    private List<WDTAlert> alerts;
    /** UI refresh handler when location data changes. */
    private Observer locationObserver;

    /**
     * Holds an alert id requested before the list could be searched. applyPendingAlert consumes it
     * on resume and on alert updates.
     */
    private String pendingAlertId = null;
    private AlertListAdapter adapter;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row id holds the index of its alert.
            int index = Integer.valueOf(view.getId());

            // The row id is an index into the current list. It is bounds-checked because
            // refreshList can replace the list.
            if (alerts.size() > index) {
                WDTAlert alert = alerts.get(index);
                if (alert != null) {
                    openAlertDetail(alert);
                }
            }
        }
    };


    public LocationAlertListFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location_alert_list, container, false /*attachToRoot*/);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (location != null) {
            observeLocation(location);
        }
        refreshList();
        applyPendingAlert();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopObserving();
    }

    public void setLocation(WDTLocation location) {
        // Must run before the field is assigned, because stopObserving detaches from the location
        // still stored in this.location.
        observeLocation(location);    // Stop observing old location, observe new location
        this.location = location;
        if (FragmentUtils.isFragmentVisible(this)) {
            refreshList();
        }
    }

    /**
     * Listen to location data changes and refresh the alerts when alert data is updated.
     * @param location The location to observe.
     */
    private void observeLocation(WDTLocation location) {
        // locationObserver is not nulled here; the new observer simply replaces it.
        stopObserving();
        locationObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Updates are ignored unless the application state service is running, and only
                // ALERT updates refresh the list.
                if (WDTApplicationStateService.isRunning()) {
                    WDTLocation.LocationUpdateType updateType =
                            (WDTLocation.LocationUpdateType) data;

                    if (updateType == WDTLocation.LocationUpdateType.ALERT) {
                        refreshList();
                        applyPendingAlert();
                    }
                }
            }
        };
        location.addObserver(locationObserver);
    }

    /**
     * Helper method to stop observing the current location, if it exists.
     */
    private void stopObserving() {
        if (location != null && locationObserver != null) {
            location.deleteObserver(locationObserver);
        }
    }

    // - List

    private void refreshList() {
        // Only update the list when it is visible.
        if (FragmentUtils.isFragmentVisible(this)) {
            // Each refresh takes the feed's current list and binds a new adapter to it.
            if (location != null && location.getAlertFeed() != null) {
                // Get most recent list of alerts
                alerts = location.getAlertFeed().getAlerts();
                // Drives the list data and display
                adapter = new AlertListAdapter(this, R.layout.listitem_location_alert, alerts);
                // Binds data to list
                setListAdapter(adapter);
                // List height
                updateListHeight();
                // Refresh ui
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateListHeight() {
        // Size the list to fit all of its rows
        int listHeight = getResources().getDimensionPixelSize(R.dimen.alertList_height);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getView().getLayoutParams();
        // Row height times row count, e.g. 3 alerts at 60 px give 180 px. An empty list gives
        // height 0. The parent must use LinearLayout params.
        params.height = listHeight * adapter.getCount();
        getView().requestLayout();
    }

    private void openAlertDetail(final WDTAlert alert) {
        // Opening any alert detail resets the push notification count.
        WDTGooglePushService.resetCount();
        Bundle b = new Bundle();
        b.putParcelable("alert", alert);
        b.putParcelable("location", location);
        // A base context is not an activity, so NEW_TASK is needed to start the detail activity
        // from it.
        IntentUtils.startActivity(getActivity().getBaseContext(),
                WHTLocationAlertDetailActivity.class, b, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // - Private

    private void applyPendingAlert() {
        if (pendingAlertId != null) {
            // selectAlertById stores the id again and keeps it when the fragment is not visible.
            // It is cleared before the call, so an id kept by selectAlertById stays pending.
            String id = pendingAlertId;
            pendingAlertId = null;
            selectAlertById(id);
        }
    }

    /**
     * Select alert by id.
     */
    public void selectAlertById(String id) {
        // Stored first, so a call made while the fragment is hidden survives until
        // applyPendingAlert. When visible, it is cleared after the search whether or not a match
        // was found.
        pendingAlertId = id;

        refreshList();

        if (FragmentUtils.isFragmentVisible(this)) {
            boolean foundAlert = false;

            if (alerts != null) {
                // The first alert with a matching id is opened; later duplicates are ignored.
                for (WDTAlert alert : alerts) {
                    if (id.equals(alert.getId())) {
                        // Select alert
                        openAlertDetail(alert);
                        foundAlert = true;
                        break;
                    }
                }
            }

            pendingAlertId = null;
            // The message only shows while the fragment is visible. The host activity must be a
            // WHTMainActivity.
            if (!foundAlert && FragmentUtils.isFragmentVisible(this)) {
                // Alert not found
                ((WHTMainActivity) getActivity()).showPopupMessage("Alert not found, network may be slow or alert may have expired. Please wait for the alerts to be refreshed.");
                refreshList();
            }
        }
    }

    // - Adapter

    private static class AlertListAdapter extends ArrayAdapter<WDTAlert> {

        /**
         * A weak reference, so the adapter does not keep the fragment alive. Click wiring and
         * binding are skipped once the fragment is gone.
         */
        private WeakReference<LocationAlertListFragment> fragmentRef;
        private LayoutInflater inflater;
        private int layoutRes;

        // - ViewHolder pattern

        private static class AlertViewHolder {
            TextView titleText;
            TextView expiryText;
            ImageView iconView;
        }

        public AlertListAdapter(LocationAlertListFragment fragment, int layoutResourceId,
                                List<WDTAlert> alerts) {

            super(fragment.getActivity(), layoutResourceId, alerts);
            this.fragmentRef = new WeakReference<LocationAlertListFragment>(fragment);
            this.inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutRes = layoutResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Update the row using the ViewHolder pattern; clicking a row opens
            // the alert details in a new activity.

            LocationAlertListFragment fragment = fragmentRef.get();
            View rowView = convertView;
            AlertViewHolder alertHolder;

            if(rowView == null)
            {
                // Create a new view into the list.
                rowView = inflater.inflate(layoutRes, parent, false);

                // Create a view holder for the row's views.
                alertHolder = new AlertViewHolder();

                // Set the row's id to its position, which is what the listener
                // will read when the view is clicked.
                rowView.setId(position);

                // Add the holder to the view.
                rowView.setTag(alertHolder);

                if(fragment != null) {
                    // On selection, open the alert at the row's index.
                    rowView.setOnClickListener(fragment.itemClickListener);
                }

                // Cache view references.
                alertHolder.titleText = (TextView) rowView.findViewById(R.id.alertTitle);
                alertHolder.expiryText = (TextView) rowView.findViewById(R.id.alertExpire);
                alertHolder.iconView = (ImageView) rowView.findViewById(R.id.alertIcon);
            }
            else
            {
                // View was recycled, extract and reuse view holder.
                alertHolder = (AlertViewHolder) rowView.getTag();
                rowView.setId(position);
            }

            bindView(rowView, position, alertHolder);

            return rowView;
        }

        private void bindView(View view, int position, AlertViewHolder alertHolder) {
            LocationAlertListFragment fragment = fragmentRef.get();

            if (fragment != null) {
                // Rows are filled from the fragment's current list by position. Out-of-range
                // positions keep whatever the row showed before.
                if (fragment.alerts != null && fragment.alerts.size() > position) {

                    WDTAlert alert = fragment.alerts.get(position);
                    String title = alert.getTitle();

                    // Register value to title text view.
                    alertHolder.titleText.setText(title);

                    // Setup content
                    view.setBackgroundColor(alert.getBackgroundColor());
                    alertHolder.titleText.setTextColor(alert.getTextColor());
                    alertHolder.expiryText.setTextColor(alert.getTextColor());
                    // The icon is always tinted white. Background and text colours come from each
                    // alert.
                    alertHolder.iconView.setColorFilter(Color.WHITE);


                    DateFormatter expirationFormatter = new DateFormatter("M/d/yy h:mm a");
                    String expiryText = String.format("until %s", expirationFormatter.format(alert.getExpiration()));
                    alertHolder.expiryText.setText(expiryText);

                }
            }
        }

    }
}
