package com.valteno.android.whitelabel.fragments.map.controllers;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.MarkerManager;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.maps.stormreport.StormReport;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import unnamed.GeoPoint;
import unnamed.RepeatingTask;
import unnamed.Segment;
import unnamed.StormReportLoader;
import unnamed.MapUtils;

/**
 * Controller used to display and manage storm report items on a {@link GoogleMap} instance.
 */
public class StormReportUpdater implements Observer {

    /**
     * Interval report time-out timer.
     */
    private static long REFRESH_INTERVAL = WDTDate.MILLIS_PER_MINUTE * 5;

    // 
    // Member Variables.
    // 

    private boolean active;

    private RepeatingTask timer;
    private StormReportLoader loader;
    private StormReportMapController mapController;

    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {

            // Any load still running is cancelled first, and each refresh uses the same fixed box
            // built from northAmericaBounds.
            loader.cancel();
            Segment segment = MapUtils.boundsToBox(MapUtils.northAmericaBounds());
            loader.setBoundingBox(segment);
            loader.refresh(true);
        }
    };

    // 
    // Initializer.
    // 

    /**
     * Creates a new instance of StormReportUpdater.
     * @param hostActivity Activity associated with the controller.
     */
    public StormReportUpdater(Activity hostActivity) {

        loader = new StormReportLoader(new GeoPoint(35.0, -97.0));
        mapController = new StormReportMapController(hostActivity);
    }

    // 
    // Public Methods.
    // 

    /**
     * Assigns an instance of {@link GoogleMap} used by the controller.
     * @param map Map to display the reports on.
     * @param markerManager The map's marker manager, shared with its other cluster managers.
     */
    public void setMap(GoogleMap map, MarkerManager markerManager) {

        if (map != null) {
            mapController.bindMap(map, markerManager);
        }
    }

    // 
    // Observer Calls.
    // 

    @Override
    public void update(Observable observable, Object data) {

        // Ignored while inactive, so a late result does not redraw markers after deactivation
        // cleared them.
        if (active && observable instanceof StormReportLoader) {

            // Unchecked cast: data must be an ArrayList of StormReport, or this throws
            // ClassCastException.
            ArrayList<StormReport> loaderReports = (ArrayList<StormReport>) data;

            mapController.setReports(loaderReports);
        }
    }

    // 
    // Event Handlers.
    // 

    /**
     * Sets whether the controller is currently being used.
     * @param toActive Whether the controller is active.
     */
    public void setActive(boolean toActive) {

        if (active != toActive) {

            // Stays inactive when there is no loader.
            active = toActive && loader != null;

            if (toActive) {

                loader.addObserver(this);
                // REFRESH_INTERVAL is 5 × MILLIS_PER_MINUTE, which is 300000 ms between refreshes.
                timer = new RepeatingTask(refreshTask, REFRESH_INTERVAL, 0, true);
            } else {

                loader.deleteObserver(this);
                loader.cancel();
                // Markers are removed so they do not stay on the map while inactive.
                mapController.clearReports();
                timer.pause();
                timer = null;
            }
        }
    }

    public void handleCameraIdle(CameraPosition cameraPosition) {

        mapController.handleCameraIdle(cameraPosition);
    }

    public Object getMarkerData(Marker marker) {

        return mapController.getMarkerData(marker);
    }

    public void onInfoWindowClick(Marker marker) {

        mapController.onInfoWindowClick(marker);
    }
}
