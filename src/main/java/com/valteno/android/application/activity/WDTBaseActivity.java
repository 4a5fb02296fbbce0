/*
 * AppCompat base activity that forwards each lifecycle callback to an ActivityLifecycleHelper
 * after the superclass has handled it, sends permission results to PermissionManager, and lets the
 * helper veto back presses. The helper is created in onCreate, so every other callback relies on
 * onCreate having run.
 */
package com.valteno.android.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.PermissionManager;

public abstract class WDTBaseActivity extends AppCompatActivity {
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
        lifecycleHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Carries the Play services dialog result (RC_REQUEST) back to the helper.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every request code is handed to the PermissionManager singleton.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when the helper does not block it.
        if (!lifecycleHelper.isBackBlocked()) {
            super.onBackPressed();
        }
    }
}
