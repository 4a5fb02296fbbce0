/*
 * Checks that a location saved in preferences before push registration is uploaded once the device
 * registers, and that it then receives its alerts. EarlierRunApp writes the saved list before
 * WHTApplication.onCreate runs, so the app starts with it. The test buys the essentials pack,
 * launches the main activity and takes the device from the StandIn rule. It then waits until a
 * saved location carries a server id. Assertions compare the server's copy with the app's, then
 * refresh that location's custom alert feed and wait for the tornado warning.
 */
package com.valteno.android.pushlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.application.WHTApplication;
import com.valteno.android.whitelabel.store.TestPurchases;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AlertsServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocationsBeforeRegistrationTest.EarlierRunApp.class)
public class LocationsBeforeRegistrationTest {

    /** The app with a location that an earlier run saved before the device registered. */
    public static class EarlierRunApp extends WHTApplication {
        @Override
        public void onCreate() {
            // Written with commit before super.onCreate, so the entry is in place from the start
            // of the app's setup: one location named Raleigh at 35.78, -78.64.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("savedLocations", "[{\"name\":\"Raleigh\",\"latitude\":35.78,\"longitude\":-78.64}]").commit();
            super.onCreate();
        }
    }

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void locationsSavedBeforeTheDeviceRegisteredAreUploadedByTileAndKeptWithTheirAlerts() throws Exception {
        TestPurchases.ownEssentialsPack();
        Robolectric.buildActivity(WHTMainActivity.class).setup();
        AlertsServer.Device device = standIn.registeredDevice();
        // A location's id is null until it carries the server's id, so this poll ends only once
        // the upload has been answered.
        MainLooper.idleUntil(() -> LocationManager2.getInstance().getLocations().stream().anyMatch(saved -> saved.getId() != null));

        // The server holds it by name and tile; the app keeps it at the tile's centre, under the server's id.
        assertEquals(1, device.locations.size());
        // Unlike RegistrationTest, where a location added after registration is stored with its
        // latitude, the uploaded record here has no latitude field.
        assertFalse(device.locations.values().iterator().next().has("latitude"));
        assertEquals(1, LocationManager2.getInstance().getLocations().size());
        WDTLocation raleigh = LocationManager2.getInstance().getLocations().get(0);
        // With exactly one location on each side, the server's only key must match the app's only
        // location.
        assertEquals(device.locations.keySet().iterator().next(), raleigh.getId());
        // The 0.01 tolerance lets the tile centre differ slightly from the saved 35.78, -78.64.
        assertEquals(35.78, raleigh.getLatitude(), 0.01);
        assertEquals(-78.64, raleigh.getLongitude(), 0.01);

        // The tornado warning over Raleigh reaches it.
        raleigh.getCustomAlertFeed().refresh(true);
        // The alert feed is fetched after refresh, so the test polls until at least one other
        // alert is counted.
        MainLooper.idleUntil(() -> raleigh.getCustomAlertFeed().countOtherAlerts() > 0);
        assertEquals("Tornado Warning for Wake County", raleigh.getCustomAlertFeed().getOtherAlerts().get(0).getTitle());
    }
}
