/*
 * Checks that a GPS location reported through Robolectric's location manager becomes
 * LocationManager2's current location, named by the locality that ShadowDeviceGeocoder returns.
 * Permission, the geocoder's answer and the binding of the created WDTLocationService are all set
 * up before WDTApplicationStateService starts, and only after the main looper is drained does
 * tracking show as on. The simulated location is pushed after the GPS provider is enabled. The
 * test then polls the main looper until the current location carries the expected name, rather
 * than idling just once.
 */
package com.valteno.android.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.ShadowDeviceGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Locale;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class TrackingTest {

    @Test
    public void theDevicesFixBecomesTheCurrentLocationNamedByTheGeocoder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any service is created; BootTest shows that without this permission
        // tracking is not started after boot.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric's location manager and geocoder stand in for the device's.
        Address raleigh = new Address(Locale.US);
        raleigh.setLocality("Raleigh");
        raleigh.setLatitude(35.78);
        raleigh.setLongitude(-78.64);
        // Primes the geocoder's reverse-lookup result with this one address, whose locality the
        // assertions at the end look for.
        ShadowDeviceGeocoder.setFromLocation(Collections.singletonList(raleigh));
        WDTLocationService locationService = Robolectric.buildService(WDTLocationService.class).create().get();
        // Registers the service's binder under its ComponentName, so a bindService call for
        // WDTLocationService connects to this very instance and isTracking can be read from it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WDTLocationService.class), locationService.onBind(null));
        LocationManager2.getInstance().setPushEnabled(false, null, null);
        // Creating the app-state service and then draining the main looper is the order that must
        // happen before isTracking turns true.
        Robolectric.buildService(WDTApplicationStateService.class).create();
        ShadowLooper.idleMainLooper();
        assertTrue(locationService.isTracking());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.78);
        fix.setLongitude(-78.64);
        fix.setTime(System.currentTimeMillis());
        // The provider is enabled before the location is simulated; each getSystemService call on
        // the application returns the same LocationManager, so both shadow calls act on one
        // manager.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        LocationManager2 locations = LocationManager2.getInstance();
        // getName is read only after getCurrentLocation is non-null, so the polling condition does
        // not dereference null while the location is still unnamed.
        MainLooper.idleUntil(() -> locations.getCurrentLocation() != null && locations.getCurrentLocation().getName().startsWith("Raleigh"));
        // The name is also the failure message, so a wrong locality shows in the report.
        assertTrue(locations.getCurrentLocation().getName(), locations.getCurrentLocation().getName().startsWith("Raleigh"));
    }
}
