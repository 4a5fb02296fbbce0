/*
 * Checks the map page: location markers, radar tiles and animation, the settings dialog, lightning
 * strikes, and storm and weather reports. Each test launches WHTMainActivity through start, which
 * keeps the controller so the After method can tear it down. show opens a page by tapping its
 * sidebar row, and the location list test uses it too. Responses are put on the StandIn rule and
 * preferences written through Prefs before the page opens. Map items of one type are counted with
 * count while MainLooper.idleUntil polls.
 */
package com.valteno.android.whitelabel.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.host.StandIn;
import com.valteno.android.googlemapslib.WDTSwarmManager;
import com.valteno.android.host.MainLooper;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.mediaViewer.WHTMediaViewerFragment;
import com.valteno.android.whitelabel.interfaces.sidebar.WHTSidebarListView;
import com.valteno.android.whitelabel.store.TestPurchases;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import unnamed.GeoPoint;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set by start and read by stop; each test here calls start, directly or through openMap, so
     * it is never null when stop runs.
     */
    private ActivityController<WHTMainActivity> app;

    private WHTMainActivity start() {
        app = Robolectric.buildActivity(WHTMainActivity.class).setup();
        return app.get();
    }

    /** The map overlays share one manager: the page of an earlier test must stop its timers. */
    @After
    public void stop() {
        app.pause().stop().destroy();
    }

    private MapFragment openMap() {
        return show(start(), "Map");
    }

    /** Taps the sidebar row with this title and returns the page it shows. */
    public static <T extends Fragment> T show(WHTMainActivity activity, String title) {
        // The sidebar list is taken as the second child of the root fragment's view, index 1.
        Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface);
        WHTSidebarListView sidebar = (WHTSidebarListView) ((android.view.ViewGroup) root.getView()).getChildAt(1);
        ListAdapter adapter = sidebar.getAdapter();
        // Every row whose label matches is clicked, not just the first, and rows without a label
        // view are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, sidebar);
            TextView label = row.findViewById(R.id.label);
            // contentEquals compares against the label's CharSequence without turning it into a
            // String first.
            if (label != null && title.contentEquals(label.getText())) {
                row.performClick();
            }
        }
        // Draining the main looper lets the page's fragment transaction commit before
        // content_frame is read.
        ShadowLooper.idleMainLooper();
        // An unchecked cast to the caller's type, so a wrong page fails only where the result is
        // used.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static long count(MapFragment map, Class<?> type) {
        // isInstance also counts subclasses of the given type.
        return map.googleMap.getItems().stream().filter(type::isInstance).count();
    }

    @Test
    public void theMapShowsTheLocationsAndTheRadarKeepsItsCameraAndAnimates() throws Exception {
        LocationManager2.getInstance().setPushEnabled(false, null, null);
        LocationManager2.getInstance().addLocation(new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64)), null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 4 by 4 bitmap as PNG bytes, which are served for both radar frame addresses
        // below.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The radar's valid frames are 18:00 and 18:05 (test data); these are their images.
        standIn.put("maptiles.example/swarmweb/map/lowaltradarcontours/2026-06-01T18:00:00.png", png.toByteArray());
        standIn.put("maptiles.example/swarmweb/map/lowaltradarcontours/2026-06-01T18:05:00.png", png.toByteArray());
        WHTMainActivity activity = start();
        // Prefs.putString takes the value first, so this sets iMapBaseLayer to
        // lowaltradarcontours, the key the settings test reads back with getString.
        Prefs.putString("lowaltradarcontours", "iMapBaseLayer");
        Prefs.apply();
        MapFragment map = show(activity, "Map");
        assertTrue(map instanceof WHTMapFragment);
        // Waits for exactly one radar tile overlay.
        MainLooper.idleUntil(() -> count(map, TileOverlay.class) == 1);

        assertEquals(1, count(map, TileOverlay.class));
        // ":05" shows that the later of the two served frames is the one on screen.
        assertTrue(((TextView) map.getView().findViewById(R.id.timeStamp)).getText().toString().contains(":05"));
        assertTrue(map.googleMap.getItems().stream().anyMatch(item -> item instanceof Marker && "Raleigh".equals(((Marker) item).getTitle())));
        assertEquals(35.78, map.googleMap.getCameraPosition().target.latitude, 0.01);

        // The camera moves to 36.5, -80.0 at zoom 9 before the page switch, and both values must
        // survive the return instead of recentring on Raleigh.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.5, -80.0), 9f));
        show(activity, "News");
        // == checks identity: returning to Map reuses the same fragment rather than building a new
        // one.
        assertTrue(show(activity, "Map") == map);
        ShadowLooper.idleMainLooper();
        assertEquals(36.5, map.googleMap.getCameraPosition().target.latitude, 0.01);
        assertEquals(9f, map.googleMap.getCameraPosition().zoom, 0.01);

        // After the animate button is tapped, exactly one ground overlay is expected.
        map.getView().findViewById(R.id.animateButton).performClick();
        MainLooper.idleUntil(() -> count(map, GroundOverlay.class) == 1);
        assertEquals(1, count(map, GroundOverlay.class));
    }

    @Test
    public void theSettingsDialogSwitchesBaseMapAndWeatherLayer() throws Exception {
        // The radar has no frames yet: the map shows none.
        standIn.put("maptiles.example/swarmweb/valid_frames", "{\"lowaltradarcontours\":[]}");
        MapFragment map = openMap();
        // The client is reached through reflection with access checks turned off, so the poll can
        // wait until the empty frame list has been answered.
        Method client = WDTSwarmManager.class.getDeclaredMethod("getHttpClient");
        client.setAccessible(true);
        MainLooper.idleUntilAnswered((okhttp3.OkHttpClient) client.invoke(WDTSwarmManager.getInstance()));
        // With an empty frame list, no tile overlay is added.
        assertEquals(0, count(map, TileOverlay.class));
        map.getView().findViewById(R.id.infoButton).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) map.getFragmentManager().findFragmentByTag("mapSettingsDialog");
        // Clouds is tapped before satellite, and the checks show that the base layer ends as
        // irsatellitegrid with a hybrid map type.
        dialog.getView().findViewById(R.id.clouds).performClick();
        dialog.getView().findViewById(R.id.satellite).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("irsatellitegrid", Prefs.getString("iMapBaseLayer"));
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.satelliteLegend).getVisibility());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.googleMap.getMapType());
    }

    @Test
    public void boughtLightningShowsTheFeedsStrikesAsMarkers() throws Exception {
        TestPurchases.ownEssentialsPack();
        // putBoolean also takes the value first, then the key.
        Prefs.putBoolean(true, "showLightning");
        Prefs.putString("lowaltradarcontours", "iMapBaseLayer");
        Prefs.apply();

        // The strike feed answers three strikes inside the view, one outside, and one too old.
        String now = Instant.now().toString();
        // Five strikes: three stamped now near Raleigh, one at 60, 10 far outside the view, and
        // one 7200 seconds old. The expected 3 markers leave out the last two.
        final String feed = "{\"strikes\":[{\"time\":\"" + now + "\",\"lat\":35.7,\"lon\":-78.6,\"type\":1},"
                + "{\"time\":\"" + now + "\",\"lat\":35.7,\"lon\":-78.3,\"type\":1},"
                + "{\"time\":\"" + now + "\",\"lat\":35.2,\"lon\":-79.4,\"type\":2},"
                + "{\"time\":\"" + now + "\",\"lat\":60.0,\"lon\":10.0,\"type\":1},"
                + "{\"time\":\"" + Instant.now().minusSeconds(7200) + "\",\"lat\":35.5,\"lon\":-78.5,\"type\":1}]}";
        standIn.put("lightning.weather.example/strikes", feed);
        // The radar, whose newest frame is a minute from now, is shown: the strikes follow its time.
        standIn.put("maptiles.example/swarmweb/valid_frames", "{\"lowaltradarcontours\":[\""
                + Instant.now().plusSeconds(60).toString().substring(0, 19) + "\"]}");

        MapFragment map = openMap();
        // Polling with >= 3 stops as soon as three are in; the exact assertion after it makes a
        // fourth marker fail.
        MainLooper.idleUntil(() -> count(map, Marker.class) >= 3);
        assertEquals(3, count(map, Marker.class));

        // Set up again from the settings dialog, the first zoom-out thins the two strikes near each other to one marker.
        map.getView().findViewById(R.id.infoButton).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) map.getFragmentManager().findFragmentByTag("mapSettingsDialog");
        // Ticking the storm-reports box sets the layers up again, and the count must settle back
        // at 3 before the zoom.
        dialog.getView().findViewById(R.id.checkboxStormReports).performClick();
        MainLooper.idleUntil(() -> count(map, Marker.class) == 3);
        // Zooming out to level 3 must thin the three strike markers to 2.
        map.googleMap.moveCamera(CameraUpdateFactory.zoomTo(3f));
        MainLooper.idleUntil(() -> count(map, Marker.class) == 2);
        assertEquals(2, count(map, Marker.class));
    }

    @Test
    public void stormAndWeatherReportsShowOnTheMapAndAReportOpensInTheViewer() throws Exception {
        String now = Instant.now().toString();
        // Two storm reports: hail with magnitude 1.75 at 35.9, -79.1, and a tornado with an empty
        // magnitude at 36.2, -78.2.
        standIn.put("api.weather.example/feeds/mobile/lsrbb", "{\"OUTPUT\":[{\"ID\":7,\"LAT\":35.9,\"LON\":-79.1,"
                + "\"EVENT_DATE\":\"2026-06-01 18:00:00\",\"EVENT\":\"HAIL\",\"MAG\":\"1.75\",\"MEAS_EST\":\"M\"},"
                + "{\"ID\":8,\"LAT\":36.2,\"LON\":-78.2,\"EVENT_DATE\":\"2026-06-01 18:30:00\",\"EVENT\":\"TORNADO\",\"MAG\":\"\"}]}");
        // Two weather reports: a recent one at 35.2, -80.8 rated 4.5 with images, and one
        // published long ago. Three markers in all means the old one is left out.
        standIn.put("api.celljournalist.com/Syndication/MediaRSSStandard", "<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<entry latitude=\"35.2\" longitude=\"-80.8\" avgrating=\"4.5\"><title>Hail in the yard</title><id>r1</id>"
                + "<published>" + now + "</published><link type=\"primaryimage\" href=\"https://img.example/r1.jpg\"/>"
                + "<link type=\"thumbnail\" href=\"https://img.example/r1-small.jpg\"/></entry>"
                + "<entry latitude=\"35.3\" longitude=\"-80.7\"><title>Old report</title><id>r2</id>"
                + "<published>2020-01-01T00:00:00Z</published></entry></feed>");
        WHTMainActivity activity = start();
        // The platform runs the app-state service that the activity binds; the report timers tick while it runs.
        Robolectric.buildService(WDTApplicationStateService.class).create();
        Prefs.putBoolean(true, "showStormReports");
        Prefs.putBoolean(true, "showSocialWeatherReports");
        Prefs.apply();
        MapFragment map = show(activity, "Map");
        MainLooper.idleUntil(() -> count(map, Marker.class) >= 3);

        // A tornado report without a magnitude and a report with a decimal rating are shown too.
        List<Marker> markers = new ArrayList<>();
        map.googleMap.getItems().forEach(item -> { if (item instanceof Marker) markers.add((Marker) item); });
        assertEquals(3, markers.size());
        // The weather report at 35.2 is the only marker south of 35.5, since the storm reports sit
        // at 35.9 and 36.2.
        Marker report = markers.stream().filter(m -> m.getPosition().latitude < 35.5).findFirst().get();
        // With both kinds on, a tap on the weather report opens its own info window, which opens the viewer.
        map.googleMap.performMarkerClick(report);
        assertTrue(report.isInfoWindowShown());
        map.googleMap.performInfoWindowClick(report);
        // Drained so the viewer fragment is committed in fullScreenLayout before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout) instanceof WHTMediaViewerFragment);
    }
}
