/*
 * Shared lifecycle logic that the base activities forward their callbacks to. It holds the
 * activity weakly, so each callback first resolves it and does nothing if it has been collected.
 * Start and stop bind and unbind the app state service connection, each resume checks Google Play
 * services and the license, and destroy stops the license check and detaches the view tree. A Play
 * services error dialog reports back through onActivityResult with RC_REQUEST.
 */
package com.valteno.android.application.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valteno.android.application.licensing.LicenseManager;
import com.valteno.android.core.application.AppStateServiceConnection;

import java.lang.ref.WeakReference;

import unnamed.AppConfig;

/**
 * Transparently adds lifecycle functionality to WDT activities.
 */
@SuppressLint("Registered")
public class ActivityLifecycleHelper {
    /**
     * Request code for the Play services error dialog; onActivityResult ignores every other code.
     */
    private final static int RC_REQUEST = 9000;

    protected final WeakReference<Activity> activityRef;
    private AppStateServiceConnection delegates;

    /**
     * On SUCCESS nothing happens; a user-resolvable error shows the library's dialog, and any
     * other error ends the activity.
     */
    private static void checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, RC_REQUEST).show();
            } else {
                Toast.makeText(activity, "This device is not supported.", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }

    private static void handleServicesUnavailable(Activity activity) {
        // Back from the error dialog: the services must be there now, or the activity ends.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            Toast.makeText(activity, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    public ActivityLifecycleHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        delegates = new AppStateServiceConnection();
    }

    public void onIntent(Intent intent) {

    }

    public void onStart() {
        Activity activity = activityRef.get();
        if (activity != null) {
            // Must stay paired with the unbind in onStop.
            delegates.bind(activity);
        }
    }

    public void onStop() {
        Activity activity = activityRef.get();
        if (activity != null) {
            delegates.unbind(activity);
        }
    }

    public void onPause() {
    }

    public void onResume() {
        // Runs on every resume, so both checks repeat each time the activity comes back to the
        // foreground.
        Activity activity = activityRef.get();
        if (activity != null) {
            //Check to see that the device has google play.
            checkPlayServices(activity);

            //Is app licensed?
            String public_key = AppConfig.getInstance().getString("googlePlayPublicKey");
            // Without googlePlayPublicKey in AppConfig no license check is made.
            if (public_key != null) {
                LicenseManager.checkLicense(activity, public_key);
            }
        }
    }

    public void onDestroy() {
        // Done before the activity lookup, so the check stops even when the activity is already
        // gone.
        LicenseManager.stopLicenseCheck();
        Activity activity = activityRef.get();

        if (activity != null) {
            releaseViews(activity.getWindow().getDecorView().getRootView());
            System.gc();
        }
    }

    /**
     * Clears each background drawable's callback, which points back at its view, and empties every
     * ViewGroup only after its children have been released.
     */
    private void releaseViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeView throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
            // Remove from the end so that no child is skipped.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                group.removeView(group.getChildAt(i));
            }
        }
    }

    /**
     * The base activities skip default back handling only when this returns true.
     */
    public boolean isBackBlocked() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        switch(requestCode) {
            case RC_REQUEST:
                Activity activity = activityRef.get();
                if (activity != null) {
                    handleServicesUnavailable(activity);
                }
                break;
        }
    }
}
