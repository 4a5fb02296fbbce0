/*
 * Hosts LocationAlertDetailFragment for one alert. The alert and location are read from the intent
 * extras. The activity sets up-navigation and shows the location's name as the action bar title,
 * and adds the fragment only on first creation. It also turns off StationManager and binds an
 * app-state service connection while started.
 */
package com.valteno.android.whitelabel.fragments.location.alert;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.whitelabel.managers.StationManager;

/**
 * An activity. Presents the details of a {@link com.valteno.android.location.feeds.datamodel.locationalert.WDTAlert}.
 */
public class WHTLocationAlertDetailActivity extends AppCompatActivity {

    private WDTAlert alert;
    private WDTLocation location;

    // - Lifecycle Tracking

    private AppStateServiceConnection lifecycleTracker;

    // - Lifecyle: Activity


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locationalert_detail);

        // Lifecycle tracking
        lifecycleTracker = new AppStateServiceConnection();

        StationManager.getInstance().setEnabled(false);

        loadIntentExtras();
        setupActionBar();
        showLocationTitle();
        // A recreated activity gets its fragment back from the system, with its arguments.
        if (savedInstanceState == null) {
            showAlertFragment();
        }
    }

    private void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The keys must match those that LocationAlertListFragment.openAlertDetail writes into
            // the extras.
            alert = extras.getParcelable("alert");
            location = extras.getParcelable("location");
        }
    }

    private void setupActionBar() {
        // Setup action bar for up navigation.
        final ActionBar actionBar = getSupportActionBar();
        // Requires a theme that provides an action bar, since the result is used without a null
        // check.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void showLocationTitle() {
        if (location != null && location.getName() != null) {
            // Show location title in action bar.
            getSupportActionBar().setTitle(location.getName());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean didHandle = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button is shown; navigate up to the parent activity.
                NavUtils.navigateUpFromSameTask(this);
                break;

            default:
                didHandle = super.onOptionsItemSelected(item);
                break;
        }
        return didHandle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound in onStart and unbound in onStop, so the connection exists only while the activity
        // is visible.
        lifecycleTracker.bind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleTracker.unbind(this);
    }

    // - Private

    private void showAlertFragment() {
        // The fragment gets the alert and location through its arguments, which survive
        // recreation.
        LocationAlertDetailFragment fragment = LocationAlertDetailFragment.newInstance(alert, location);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragmentContainer, fragment);
        ft.commit();
    }
}
