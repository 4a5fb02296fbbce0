/*
 * Shows a small map that cannot be moved or zoomed, centered on one location, with a marker and an
 * overlay from WDTSwarmManager. The location and alert text come in through newInstance arguments
 * and can be replaced later with setLocation. The map arrives asynchronously, so every helper that
 * touches it checks map for null, and onMapReady repeats the setup once the map exists. The
 * overlay is removed in onPause and re-created in onResume.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valteno.android.googlemapslib.WDTSwarmManager;
import com.valteno.android.googlemapslib.WDTSwarmOverlay;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTAlert;

import java.util.List;

public class AlertMapFragment extends SupportMapFragment {

    /**
     * Null until onMapReady runs.
     */
    private GoogleMap map;
    private WDTLocation location;
    private String alertText;
    /**
     * The overlay currently shown, or null when there is none. onMapReady and setLocation both
     * test it to decide whether to create an overlay.
     */
    private WDTSwarmOverlay swarmOverlay;
    /**
     * Stored here so that a listener given before the map is ready is still applied in onMapReady.
     */
    private GoogleMap.OnMapClickListener mapClickListener;

    /**
     * Applied to the view only in onResume, so setMapPadding takes effect at the next resume.
     */
    private int padding = 0;

    /**
     * A null value leaves its key out, so onCreate reads that value back as null.
     */
    public static AlertMapFragment newInstance(WDTLocation location, String alertText) {
        final AlertMapFragment fragment = new AlertMapFragment();
        final Bundle args = new Bundle();
        if (location != null) {
            args.putSerializable("location", location);
        }
        if (alertText != null) {
            args.putString("alert", alertText);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        location = (WDTLocation)args.getSerializable("location");
        alertText = args.getString("alert");
        // When no alert text was passed in, derive it from the location's alerts.
        pickAlertText();
    }

    /**
     * Runs only while alertText is null and a location is set. The last WARNING alert in the list
     * wins; if there is none, the first alert's text is used. For example, [advisory a, warning b,
     * warning c] gives c, and [advisory a] gives a. Because it never overwrites text that is
     * already set, later locations keep the first text chosen.
     */
    private void pickAlertText() {
        if (location != null && alertText == null) {
            List<WDTAlert> alerts = location.getAlerts();
            if (alerts != null && alerts.size() > 0) {
                for (WDTAlert alert : alerts) {
                    if (alert.getAlertType() == WDTAlert.AlertType.WARNING) {
                        alertText = alert.getText();
                    }
                }
                if (alertText == null) {
                    alertText = alerts.get(0).getText();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Map setup waits until the activity exists, then continues asynchronously in getMapAsync.
        initMap();
    }

    private void initMap() {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // The swarm manager is bound to this map before any overlay is requested from it.
                WDTSwarmManager.getInstance().init(getContext(), map, null);
                MapsInitializer.initialize(getActivity());
                centerCamera();
                addLocationMarker();
                updateMapClickListener();
                UiSettings mapSettings = map.getUiSettings();
                mapSettings.setScrollGesturesEnabled(false);
                mapSettings.setZoomControlsEnabled(false);
                mapSettings.setZoomGesturesEnabled(false);
                mapSettings.setRotateGesturesEnabled(false);
                mapSettings.setMapToolbarEnabled(false);

                // If onResume ran before the map was ready, showSwarmOverlay made nothing because
                // map was null, so the overlay is created here. If an overlay already exists, the
                // check prevents creating a second one.
                if (swarmOverlay == null) {
                    showSwarmOverlay();
                }
            }
        });
    }

    /**
     * Centers at zoom 8 on the location, or on a fixed coordinate when there is no location.
     */
    private void centerCamera() {
        if (map == null) {
            return;
        }
        LatLng center;
        if (location != null) {
            center = MapUtils.getLocation(location);
        } else {
            center = new LatLng(35.3331, -97.2778);
        }
        CameraPosition cameraPos = new CameraPosition.Builder()
                .target(center)
                .zoom(8f)
                .build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
    }

    /**
     * Each call adds one more marker to the map.
     */
    private void addLocationMarker() {
        if (map == null || location == null) {
            return;
        }
        LatLng markerLoc = MapUtils.getLocation(location);
        String locName = location.getName();
        map.addMarker(new MarkerOptions()
                .position(markerLoc)
                .title(locName));
    }

    /**
     * Also passes along a null listener, which removes any listener the map has.
     */
    private void updateMapClickListener() {
        if (map != null) {
            map.setOnMapClickListener(mapClickListener);
        }
    }

    /**
     * Clears any existing overlay first, so at most one overlay exists. With alert text it creates
     * an alert overlay; without it, a styled overlay named "overlaynone". Both use the
     * "lowaltradarcontours" layer. When there is no map, the method only clears.
     */
    private void showSwarmOverlay() {
        removeSwarmOverlay();
        if (map != null) {
            if (alertText != null) {
                swarmOverlay = WDTSwarmManager.getInstance().createAlertOverlay(alertText, "lowaltradarcontours");
            } else {
                swarmOverlay = WDTSwarmManager.getInstance().createStyledOverlay("overlaynone", "lowaltradarcontours");
            }
        }
    }

    private void removeSwarmOverlay() {
        if (swarmOverlay != null) {
            swarmOverlay.clear();
            swarmOverlay = null;
        }
    }

    /**
     * Returns 5 until the map is ready.
     */
    public float getZoom() {
        float zoom = 5;
        if (map != null) {
            zoom = map.getCameraPosition().zoom;
        }
        return zoom;
    }

    public void setMapPadding(int padding) {
        this.padding = padding;
    }

    /**
     * A null value is ignored. Otherwise the alert text is re-picked, the overlay is rebuilt only
     * if one is showing and the text changed, and then the camera moves and a marker is added.
     */
    public void setLocation(WDTLocation value) {
        if (value != null) {
            location = value;
            String previousAlertText = alertText;
            pickAlertText();
            // The != operator compares String references, not contents.
            if (swarmOverlay != null && alertText != previousAlertText) {
                showSwarmOverlay();
            }
            centerCamera();
            addLocationMarker();
        }
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener value) {
        mapClickListener = value;
        updateMapClickListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeSwarmOverlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same padding is applied to all four sides.
        getView().setPadding(padding, padding, padding, padding);
        showSwarmOverlay();
    }
}
