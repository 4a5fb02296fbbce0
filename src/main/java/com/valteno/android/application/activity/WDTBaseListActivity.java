/*
 * ListActivity counterpart of the AppCompat base activity: the same ActivityLifecycleHelper
 * receives start, stop, pause, resume and destroy after the superclass, back presses are gated by
 * the helper, and permission results go to PermissionManager.
 */
package com.valteno.android.application.activity;

import android.app.ListActivity;
import android.os.Bundle;

import unnamed.PermissionManager;

/**
 * Base activity that takes care of general lifecycle tasks.
 */
public class WDTBaseListActivity extends ListActivity {
    ActivityLifecycleHelper lifecycleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize activity lifecycle helper.
        lifecycleHelper = new ActivityLifecycleHelper(this);
        lifecycleHelper.onIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleHelper.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass destroy; the helper then stops the license check and detaches
        // the view tree.
        lifecycleHelper.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!lifecycleHelper.isBackBlocked()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
