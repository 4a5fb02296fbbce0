/*
 * When its broadcast arrives, restarts background location tracking, but only if lightning timing
 * is enabled, background tracking is on in prefs and fine-location permission is granted; any one
 * of the three being false leaves tracking off.
 */
package com.valteno.android.whitelabel.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valteno.android.location.LocationManager2;

import unnamed.LightningTiming;
import unnamed.PermissionManager;
import unnamed.Prefs;

public class WHTBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean lightningEnabled = LightningTiming.isEnabled();
        boolean locationTracking = Prefs.getBoolean("backgroundTracking");
        boolean hasLocationPerm = PermissionManager.getInstance().hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");

        if(lightningEnabled && locationTracking && hasLocationPerm) {
            LocationManager2.startTracking();
        }
    }
}
