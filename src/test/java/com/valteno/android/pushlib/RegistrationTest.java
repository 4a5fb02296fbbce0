/*
 * Follows one device through registration and location sync with the alerts server from the
 * StandIn rule. After the main activity is set up, the device's id, token and alert types are
 * compared with stored preferences. A location is then added, and the test waits for the server id
 * and then for the postal code from the served lookup. The stored API version is set back to "1"
 * and a sync is forced until it reads "3". Finally the location is removed and both sides must be
 * empty. Each stage polls with MainLooper.idleUntil, so an asynchronous step has finished before
 * its assertions.
 */
package com.valteno.android.pushlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import standin.AlertsServer;
import unnamed.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theDeviceRegistersAndKeepsItsLocationsInSyncWithTheAlertsServer() throws Exception {
        Robolectric.buildActivity(WHTMainActivity.class).setup();
        AlertsServer.Device device = standIn.registeredDevice();
        // The device is known by its Firebase token, and subscribed to the free pack's alert types.
        assertEquals(device.id, PreferenceHelper.getString("PUSH_UUID"));
        assertEquals(PreferenceHelper.getString("PUSH_TOKEN"), device.body.get("token").getAsString());
        // Compared as sets, so the order in which the server lists the types does not matter.
        assertEquals(new HashSet<>(Arrays.asList("TOW", "SVW", "FFW")), device.types);

        // The postal-code response is put before the location is added, so the lookup that the add
        // leads to finds it.
        standIn.put("ws.geonames.net/findNearbyPostalCodesJSON", "{\"postalCodes\":[{\"placeName\":\"Raleigh\","
                + "\"lat\":35.78,\"lng\":-78.64,\"countryCode\":\"US\",\"adminCode1\":\"NC\",\"postalCode\":\"27601\"}]}");
        // A saved location is kept on the server, under the id that it gives; GeoNames gives its
        // postal code.
        WDTLocation raleigh = new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64));
        LocationManager2.getInstance().addLocation(raleigh, null);
        MainLooper.idleUntil(() -> raleigh.getId() != null);
        // A location added after registration is stored with its coordinates, read back under the
        // id the location was given.
        assertEquals(35.78, device.locations.get(raleigh.getId()).get("latitude").getAsDouble(), 0.001);
        assertEquals(1, LocationManager2.getInstance().getLocations().size());
        // The zip code can arrive after the id, so it gets its own wait; index 0 is safe because
        // exactly one location was just asserted.
        MainLooper.idleUntil(() -> "27601".equals(LocationManager2.getInstance().getLocations().get(0).getZipCode()));
        assertEquals("27601", LocationManager2.getInstance().getLocations().get(0).getZipCode());

        // A device registered by an older version is migrated on the next sync.
        PreferenceHelper.putString("1", "WDT_PUSH_API_VERSION");
        PreferenceHelper.apply();
        // The sync runs with the version now at "1", and the poll waits for it to be rewritten to
        // "3".
        PushAlertManager.getInstance().syncRegistration();
        MainLooper.idleUntil(() -> "3".equals(PreferenceHelper.getString("WDT_PUSH_API_VERSION")));
        assertEquals("3", PreferenceHelper.getString("WDT_PUSH_API_VERSION"));

        LocationManager2.getInstance().removeLocation(raleigh, null);
        // Both sides are checked in one condition, since the server deletion and the local removal
        // may finish on different looper turns.
        MainLooper.idleUntil(() -> device.locations.isEmpty() && LocationManager2.getInstance().getLocations().isEmpty());
        assertTrue(device.locations.isEmpty());
        assertTrue(LocationManager2.getInstance().getLocations().isEmpty());
    }
}
