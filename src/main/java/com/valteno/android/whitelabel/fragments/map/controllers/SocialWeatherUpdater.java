package com.valteno.android.whitelabel.fragments.map.controllers;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.MarkerManager;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.whitelabel.fragments.map.MapFragment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.MediaFeedUploader;
import unnamed.MediaItem;
import unnamed.RepeatingTask;

/**
 * Controller used to display and manage social weather report items on a {@link GoogleMap}
 * instance.  
 */
public class SocialWeatherUpdater implements Observer {

    /**
     * Interval report time-out timer.
     */
    private static long REFRESH_INTERVAL = WDTDate.MILLIS_PER_MINUTE * 2;

    // 
    // Member Variables.
    // 

    private boolean active;

    /**
     * Created on activation and dropped on deactivation.
     */
    private RepeatingTask timer;
    private MediaFeedUploader reportSource;
    private SocialWeatherMapController mapController;

    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {

            // Cancelling first keeps a refresh still in flight from overlapping the new forced
            // one.
            reportSource.cancel();
            reportSource.refresh(true);
        }
    };

    // 
    // Initializer.
    // 

    /**
     * Creates a new instance of SocialWeatherUpdater.
     * @param hostActivity Activity associated with the controller.
     */
    public SocialWeatherUpdater(Activity hostActivity, MapFragment listener) {

        mapController = new SocialWeatherMapController(hostActivity, listener);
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
    // Getters/Setters.
    // 

    /**
     * Assigns instance of {@link MediaFeedUploader} used by the controller as the data source.
     * @param reportSource Instance of {@link MediaFeedUploader} to be used.
     */
    public void setReportSource(MediaFeedUploader reportSource) {

        this.reportSource = reportSource;
    }

    // 
    // Observer Calls.
    // 

    @Override
    public void update(Observable observable, Object data) {

        // Notifications are ignored while inactive, so a late result does not redraw markers after
        // deactivation cleared them.
        if (active && observable instanceof MediaFeedUploader) {

            // Grab reports from the source
            List<MediaItem> mediaReports = reportSource.getItems();
            mapController.setReports(mediaReports);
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

            // Stays inactive when no report source is set.
            active = toActive && reportSource != null;

            if (active) {

                reportSource.addObserver(this);
                // REFRESH_INTERVAL is 2 × MILLIS_PER_MINUTE, which is 120000 ms between refreshes.
                timer = new RepeatingTask(refreshTask, REFRESH_INTERVAL, 0, true);

            } else if (!toActive) {

                reportSource.deleteObserver(this);
                reportSource.cancel();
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

    public void onInfoWindowClick(Marker marker) {

        mapController.onInfoWindowClick(marker);
    }
}
