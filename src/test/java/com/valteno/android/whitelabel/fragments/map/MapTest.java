package com.valteno.android.whitelabel.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.android.gms.maps.model.Marker;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.interfaces.sidebar.WHTSidebarListView;
import com.valteno.android.whitelabel.store.TestPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Instant;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private static MapFragment openMap() {
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface);
        WHTSidebarListView sidebar = (WHTSidebarListView) ((android.view.ViewGroup) root.getView()).getChildAt(1);
        ListAdapter adapter = sidebar.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, sidebar);
            TextView label = row.findViewById(R.id.label);
            if (label != null && "Map".contentEquals(label.getText())) {
                row.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theMapPageShowsTheMapAndItsSettingsChangeTheWeatherLayer() {
        MapFragment map = openMap();
        assertTrue(map instanceof WHTMapFragment);
        assertEquals(7f, map.googleMap.getCameraPosition().zoom, 0.01);

        map.getView().findViewById(R.id.infoButton).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) map.getFragmentManager().findFragmentByTag("mapSettingsDialog");
        dialog.getView().findViewById(R.id.clouds).performClick();
        dialog.getView().findViewById(R.id.satellite).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("irsatellitegrid", Prefs.getString("iMapBaseLayer"));
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.satelliteLegend).getVisibility());
        assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID, map.googleMap.getMapType());
    }

    @Test
    public void boughtLightningShowsTheFeedsStrikesAsMarkers() throws Exception {
        TestPurchases.ownEssentialsPack();
        Prefs.putBoolean(true, "showLightning");
        Prefs.apply();

        // The strike feed answers two strikes inside the view, one outside, and one too old.
        String now = Instant.now().toString();
        final String feed = "{\"strikes\":[{\"time\":\"" + now + "\",\"lat\":35.7,\"lon\":-78.6,\"type\":1},"
                + "{\"time\":\"" + now + "\",\"lat\":35.2,\"lon\":-79.4,\"type\":2},"
                + "{\"time\":\"" + now + "\",\"lat\":60.0,\"lon\":10.0,\"type\":1},"
                + "{\"time\":\"" + Instant.now().minusSeconds(7200) + "\",\"lat\":35.5,\"lon\":-78.5,\"type\":1}]}";
        Field client = LocationManager2.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        client.set(LocationManager2.getInstance(), new OkHttpClient.Builder().addInterceptor(chain -> {
            assertTrue(chain.request().url().host().startsWith("lightning."));
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), feed)).build();
        }).build());

        MapFragment map = openMap();
        int markers = 0;
        for (int i = 0; i < 100 && markers < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            markers = (int) map.googleMap.getItems().stream().filter(item -> item instanceof Marker).count();
        }
        assertEquals(2, markers);
    }
}
