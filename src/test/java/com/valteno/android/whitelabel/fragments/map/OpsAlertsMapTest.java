/*
 * Checks that turning on the hazards overlay makes the map draw the configured station's alert
 * polygons. The test registers a device and records the essentials purchase. It writes the overlay
 * choice into Prefs before the activity is built, then opens the map and waits for three polygons.
 */
package com.valteno.android.whitelabel.fragments.map;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.Polygon;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.store.TestPurchases;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class OpsAlertsMapTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theHazardsOverlayDrawsTheStationsAlertPolygons() throws Exception {
        standIn.registeredDevice();
        TestPurchases.ownEssentialsPack();
        // Set and applied before the activity is built, so the value is already stored when the
        // map starts.
        Prefs.putString("wxopshazards", "WHTMapFragment.mapSevereOvlyProduct");
        Prefs.apply();
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        MapFragment map = MapTest.show(activity, "Map");

        // Every event of the configured owner is drawn, wherever it is.
        MainLooper.idleUntil(() -> map.googleMap.getItems().stream().filter(Polygon.class::isInstance).count() == 3);
        // The count is taken again after the wait, so a wait that ends without three polygons
        // fails here and reports the actual count.
        assertEquals(3, map.googleMap.getItems().stream().filter(Polygon.class::isInstance).count());
    }
}
