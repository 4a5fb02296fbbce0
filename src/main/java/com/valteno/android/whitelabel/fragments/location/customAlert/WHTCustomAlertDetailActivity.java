/*
 * Hosts AlertDetailFragment for a single alert. onCreate sets the layout, disables StationManager,
 * reads the alert and location parcelables from the intent, turns on the action bar's up arrow,
 * titles it with the location name and places the fragment. The activity tracker is bound in
 * onStart and unbound in onStop, so the binding lasts only while the activity is visible.
 */
package com.valteno.android.whitelabel.fragments.location.customAlert;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.whitelabel.managers.StationManager;

/**
 * Handles display of single alert in a custom styled activity
 */
public class WHTCustomAlertDetailActivity extends AppCompatActivity {
    private WDTCustomAlert alert;
    private WDTLocation location;

    private AppStateServiceConnection activityTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationalert_detail);

        activityTracker = new AppStateServiceConnection();
        StationManager.getInstance().setEnabled(false);

        readExtras();

        enableHomeUp();
        showTitleFromLocation();
        showAlertFragment();

    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Both fields stay null when the intent has no extras, and they are passed to the
            // fragment as they are.
            alert = extras.getParcelable("alert");
            location = extras.getParcelable("location");
        }
    }

    private void enableHomeUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showTitleFromLocation() {
        // Without a location name, the action bar keeps whatever title it already had.
        if (location != null && location.getName() != null) {
            getSupportActionBar().setTitle(location.getName());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        activityTracker.bind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        activityTracker.unbind(this);
    }

    private void showAlertFragment() {
        AlertDetailFragment f = AlertDetailFragment.newInstance(alert, location);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace, rather than add, swaps out any fragment already in the container, including one
        // the fragment manager restored after recreation, for a fresh one built from the extras.
        transaction.replace(R.id.fragmentContainer, f);

        transaction.commit();
    }
}
