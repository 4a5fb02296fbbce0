/*
 * Checks how LocationManager2 keeps saved locations. With push off, adds and removes change only
 * the device's list and the JSON stored under "savedLocations", which is read back through
 * LocationSerializer as the next start would. WDTPurgeLocationsService, started with an empty
 * intent, must leave no locations and an empty JSON array behind. Each test turns push off first
 * so that nothing goes to the alerts server.
 */
package com.valteno.android.location;

import static org.junit.Assert.assertEquals;

import com.valteno.android.host.MainLooper;
import com.valteno.android.utils.JsonUtils;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import unnamed.GeoPoint;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {

    @Test
    public void savedLocationsAreAddedRemovedAndKeptForTheNextStart() {
        LocationManager2 manager = LocationManager2.getInstance();
        // Without the alerts server the locations are kept on the device alone.
        manager.setPushEnabled(false, null, null);
        WDTLocation raleigh = new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64));
        raleigh.setZipCode("27601");
        manager.addLocation(raleigh, null);
        manager.addLocation(new WDTLocation("Durham", new GeoPoint(35.99, -78.90)), null);
        // Saving runs as work posted to the main looper, so it is idled before the count and the
        // stored JSON are read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, manager.getLocationCount());

        // Index 1 is Durham, the second added, so Raleigh alone remains.
        manager.removeLocation(manager.getLocations().get(1), null);
        ShadowLooper.idleMainLooper();

        // What the next start reads back.
        List<WDTLocation> saved = LocationSerializer.fromJsonArray(JsonUtils.parseJsonArray(Prefs.getString("savedLocations")));
        assertEquals(1, saved.size());
        assertEquals("Raleigh", saved.get(0).getName());
        assertEquals("27601", saved.get(0).getZipCode());
        assertEquals(35.78, saved.get(0).getLatitude(), 1e-9);
        // The tile name must come back the same, whether it is stored or worked out again from the
        // saved fields.
        assertEquals(raleigh.getTileName(), saved.get(0).getTileName());
    }

    @Test
    public void thePurgeServiceRemovesEverySavedLocation() throws Exception {
        LocationManager2 manager = LocationManager2.getInstance();
        manager.setPushEnabled(false, null, null);
        manager.addLocation(new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64)), null);
        manager.addLocation(new WDTLocation("Durham", new GeoPoint(35.99, -78.90)), null);
        ShadowLooper.idleMainLooper();

        // Started as the platform starts it: the intent goes to the service's own worker thread.
        Robolectric.buildService(WDTPurgeLocationsService.class, new Intent()).create().startCommand(0, 1);
        // The purge finishes off the main thread, so the test waits up to five seconds for the
        // count to reach 0.
        MainLooper.idleUntil(() -> manager.getLocationCount() == 0);
        assertEquals(0, manager.getLocationCount());
        // The stored value becomes an empty JSON array rather than being removed.
        assertEquals("[]", Prefs.getString("savedLocations"));
    }
}
