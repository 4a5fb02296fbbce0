/*
 * Checks that a boot broadcast restarts tracking only when fine-location permission is held. The
 * location service's binder is registered first, so binds reach the created instance. The same
 * broadcast is then sent without and with the permission, and LocationManager2 is asked after the
 * main looper is drained each time.
 */
package com.valteno.android.whitelabel.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void trackingRestartsAfterBootOnlyWithTheLocationPermission() {
        Application app = RuntimeEnvironment.getApplication();
        WDTLocationService locationService = Robolectric.buildService(WDTLocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WDTLocationService.class), locationService.onBind(null));

        // The free features and the station config leave background tracking on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Since the same broadcast later turns tracking on, its staying off here comes down to the
        // missing permission.
        assertFalse(LocationManager2.getInstance().isTracking());

        // No restart of the app is needed after granting: the second broadcast alone turns
        // tracking on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(LocationManager2.getInstance().isTracking());
    }
}
