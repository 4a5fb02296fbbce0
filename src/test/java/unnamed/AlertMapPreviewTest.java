/*
 * Hosts an AlertMapFragment for Raleigh, with "TOR" as its second argument, in a bare
 * FragmentActivity. It waits until the map is ready and has a tile overlay. Then it checks the
 * marker title, the camera centre, a zoom of 8, a single overlay and that scrolling is turned off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.location.WDTLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AlertMapPreviewTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void thePreviewShowsTheLocationUnderItsAlertOverlay() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlertMapFragment preview = AlertMapFragment.newInstance(new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64)), "TOR");
        // commitNow attaches the fragment synchronously, so getMapAsync can be called right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // The callback stores the map in the AtomicReference, which the wait condition below
        // reads.
        preview.getMapAsync(map::set);
        // The wait needs both a ready map and at least one TileOverlay, since the overlay may be
        // added after the map is ready.
        MainLooper.idleUntil(() -> map.get() != null && map.get().getItems().stream().anyMatch(TileOverlay.class::isInstance));

        assertTrue(map.get().getItems().stream().anyMatch(item -> item instanceof Marker && "Raleigh".equals(((Marker) item).getTitle())));
        // The camera latitude must be within 0.01 degrees of Raleigh's 35.78.
        assertEquals(35.78, map.get().getCameraPosition().target.latitude, 0.01);
        assertEquals(8f, preview.getZoom(), 0.01);
        // Exactly one overlay, so it is not added twice.
        assertEquals(1, map.get().getItems().stream().filter(TileOverlay.class::isInstance).count());
        assertFalse(map.get().getUiSettings().isScrollGesturesEnabled());
    }
}
