/*
 * Checks what the location page lists for a registered device that owns the essentials pack:
 * custom alerts, heavy rain alerts and nearby lightning. It also checks that a custom alert opens
 * a detail screen with text from the server and a map of polygons. The lightning feed is served
 * first. The test waits until the server lists WDT_HEAVY_RAIN after the purchase, adds Raleigh and
 * selects it once it has an id, and only then launches the activity. Each later step polls the
 * main looper, since feeds, alert text and the map come in on later turns.
 */
package com.valteno.android.whitelabel.fragments.location.customAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Polygon;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.store.TestPurchases;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;

import standin.AlertsServer;
import unnamed.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theServersEventsAndNearbyLightningAtALocationAreListedAndAlertsOpenWithTheirPolygons() throws Exception {
        // One strike stamped with Instant.now(), so it is recent whenever the test runs; it has no
        // position.
        standIn.put("lightning.weather.example/strikes", "{\"strikes\":[{\"time\":\"" + Instant.now() + "\"}]}");
        AlertsServer.Device device = standIn.registeredDevice();
        TestPurchases.ownEssentialsPack();
        // Waits for the purchase to reach the server as the WDT_HEAVY_RAIN type before any
        // location is added.
        MainLooper.idleUntil(() -> device.types.contains("WDT_HEAVY_RAIN"));
        WDTLocation raleigh = new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64));
        LocationManager2.getInstance().addLocation(raleigh, null);
        MainLooper.idleUntil(() -> raleigh.getId() != null);
        // Selected before the activity exists, so the page opens on Raleigh.
        LocationManager2.getInstance().selectLocation(raleigh);
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();

        // The tornado warning over Raleigh is a custom alert, the heavy rain has its own list, and
        // the warning elsewhere is not shown.
        raleigh.getCustomAlertFeed().refresh(true);
        MainLooper.idleUntil(() -> raleigh.getCustomAlertFeed().countOtherAlerts() > 0);
        FragmentManager sections = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager();
        LinearLayout custom = (LinearLayout) sections.findFragmentByTag("locationCustomAlertList").getView();
        assertEquals(1, custom.getChildCount());
        // startsWith leaves room for more text after the title in the row.
        assertTrue(((TextView) custom.getChildAt(0)).getText().toString().startsWith("Tornado Warning for Wake County"));
        LinearLayout rain = (LinearLayout) sections.findFragmentByTag("locationHeavyRainAlertList").getView();
        assertTrue(((TextView) rain.getChildAt(0)).getText().toString().startsWith("Heavy Rain"));

        // A recent strike nearby shows the lightning section until the all-clear.
        MainLooper.idleUntil(() -> ((TextView) sections.findFragmentByTag("lightningAlertList").getView()).getText().length() > 0);
        assertTrue(((TextView) sections.findFragmentByTag("lightningAlertList").getView()).getText().toString().startsWith("Lightning nearby."));

        // A tap opens the alert, drawn with the station's alert polygons.
        custom.getChildAt(0).performClick();
        // Robolectric records started activities without running them, so the recorded intent is
        // used to build the detail activity by hand.
        Intent open = shadowOf(activity).getNextStartedActivity();
        WHTCustomAlertDetailActivity detail = Robolectric.buildActivity(WHTCustomAlertDetailActivity.class, open).setup().get();
        assertEquals("Tornado Warning for Wake County", ((TextView) detail.findViewById(R.id.alertTitle)).getText().toString());
        // Its text comes from the alerts server.
        TextView body = detail.findViewById(R.id.alertBody);
        // The title is checked at once, but the body is polled because its text comes back later.
        MainLooper.idleUntil(() -> body.getText().toString().equals("Take shelter now."));
        assertEquals("Take shelter now.", body.getText().toString());
        // getMapAsync hands the map to a callback, so it is caught in an AtomicReference that the
        // poll reads.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) detail.findViewById(R.id.mapView)).getMapAsync(map::set);
        // Polygons are counted among all map items; three are expected for this alert.
        MainLooper.idleUntil(() -> map.get() != null && map.get().getItems().stream().filter(item -> item instanceof Polygon).count() == 3);
        assertEquals(3, map.get().getItems().stream().filter(item -> item instanceof Polygon).count());
    }
}
