/*
 * Hosts the settings layout and sets the action bar's up button and title. It tracks an "appear"
 * state with analytics on every resume and passes permission results to PermissionManager. It also
 * offers the static check hasActiveAlerts. The check reports whether any alert-related
 * FeatureManager setting is on, or whether any alert type is configured.
 */
package com.valteno.android.whitelabel.fragments.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.analytics.AnalyticsManager;
import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.whitelabel.managers.FeatureManager;

import unnamed.PermissionManager;

public class WHTSettingsActivity extends AppCompatActivity {
    private AppStateServiceConnection lifecycleTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        lifecycleTracker = new AppStateServiceConnection();

        setupViews();
    }

    private void setupViews()
    {

    }

    /**
     * The action bar is configured here rather than in onCreate. Returning false means no options
     * menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Settings");

        return false;
    }

    /**
     * Returns true if the alert type list is non-empty, if notifications or alerts are enabled, or
     * if ALL_ALERTS, LIGHTNING or BACKGROUND_TRACKING is enabled.
     */
    public static boolean hasActiveAlerts() {
        FeatureManager featureManager = FeatureManager.getInstance();

        // Every setting is queried, even once an active one has been found.
        boolean hasAlertsActive = featureManager.getAlertTypes().size() > 0;
        // Each query sits on the left of ||, so it runs even after an earlier step found an active
        // setting. For example, an empty type list with only LIGHTNING enabled becomes true at the
        // LIGHTNING step and stays true.
        hasAlertsActive = (featureManager.isNotificationsEnabled() || featureManager.isAlertsEnabled()) || hasAlertsActive;
        hasAlertsActive = featureManager.isEnabled(FeatureManager.Feature.ALL_ALERTS) || hasAlertsActive;
        hasAlertsActive = featureManager.isEnabled(FeatureManager.Feature.LIGHTNING) || hasAlertsActive;
        hasAlertsActive = featureManager.isEnabled(FeatureManager.Feature.BACKGROUND_TRACKING) || hasAlertsActive;

        return hasAlertsActive;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen from another one is tracked again.
        AnalyticsManager.getInstance().trackState("appear");
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleTracker.bind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleTracker.unbind(this);
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults)
    {
        // Every permission result this activity receives goes to the PermissionManager singleton,
        // without calling the superclass method.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
