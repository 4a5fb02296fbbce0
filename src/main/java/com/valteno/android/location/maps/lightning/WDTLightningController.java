/*
 * Shows lightning strikes on a map. While the controller is active, a repeating task fetches the
 * strikes inside the visible region for the last timeOffset minutes, and so does each camera idle.
 * The strikes are parsed on OkHttp's callback thread and handed to the current LightningClusterer
 * on the main thread. The controller observes the overlay, so each change of its frame time
 * becomes the clusterer's display time. setup may swap the clusterer and overlay at any time; a
 * response only reaches the clusterer that was current when its request was made, and each new
 * fetch cancels the one still in flight.
 */
package com.valteno.android.location.maps.lightning;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.googlemapslib.WDTSwarmOverlay;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.networking.NetworkErrors;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.ThreadUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import unnamed.RepeatingTask;

/**
 * Fetches the lightning strikes inside the map's view every strike-rate seconds and hands them to
 * a {@link LightningClusterer}, whose markers follow the radar overlay's frame time. The feed
 * answers {"strikes": [{"time": "2026-06-01T18:30:00Z", "lat": 35.1, "lon": -97.2, "type": 1}]}.
 */
public class WDTLightningController implements Observer {

    /**
     * Takes four %.4f bounds in west, south, east, north order, then the minutes back from now; it
     * is formatted with Locale.US so the decimal separator is a dot on every device.
     */
    private static final String URL =
            "https://lightning.weather.example/strikes?west=%.4f&south=%.4f&east=%.4f&north=%.4f&minutes=%d";

    private int strikeRate = 60;
    /** Minutes of strikes fetched before now. */
    private int timeOffset = 30;
    /**
     * active gates every fetch and every delivery of a response; timer is non-null exactly while
     * active.
     */
    private boolean active;
    private RepeatingTask timer;
    private LightningClusterer clusterer;
    private WDTSwarmOverlay overlay;
    /**
     * The request in flight; a new fetch and deactivation both cancel it.
     */
    private Call call;

    private final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            fetchStrikes();
        }
    };

    public WDTLightningController(Context context) {
    }

    /** Seconds between fetches. */
    public void setStrikeRate(int strikeRate) {
        // Takes effect only at the next setActive(true), which builds the timer from it.
        this.strikeRate = strikeRate;
    }

    public void setTimeOffset(int timeOffset) {
        // Read at each fetch, so a change applies from the next request.
        this.timeOffset = timeOffset;
    }

    /** Binds the clusterer to the overlay's map and frame time, replacing the previous one. */
    public void setup(LightningClusterer clusterer, WDTSwarmOverlay overlay) {
        // The old clusterer's markers are removed before it is dropped, so they don't stay on the
        // map.
        if (this.clusterer != null) {
            this.clusterer.clearMarkers();
            // Detached, so that the strikes still on their way to it are not drawn.
            this.clusterer.setMap(null);
        }
        // Stops the old overlay's frame-time changes from reaching update.
        if (this.overlay != null) {
            this.overlay.deleteObserver(this);
        }
        this.clusterer = clusterer;
        this.overlay = overlay;
        // With a null overlay nothing is observed, and fetchStrikes returns early until a later
        // setup supplies one.
        if (overlay != null) {
            overlay.addObserver(this);
            clusterer.setMap(overlay.getMap());
            // It starts from the map's camera, so that the first zoom-out thins its markers.
            if (overlay.getMap() != null) {
                clusterer.onCameraChange(overlay.getMap().getCameraPosition());
            }
        }
        // Refetches at once for the new map rather than waiting up to strikeRate seconds.
        if (active) {
            fetchStrikes();
        }
    }

    public void setActive(boolean toActive) {
        if (active != toActive) {
            active = toActive;
            if (toActive) {
                // The period is strikeRate in milliseconds: 60 gives 60 * 1000 = 60000. The long
                // cast keeps the product from overflowing int for large rates.
                timer = new RepeatingTask(fetchTask, strikeRate * (long) WDTDate.MILLIS_PER_SECOND, 0, true);
            } else {
                // Stopping cancels the request in flight and clears the markers, so no old strikes
                // are shown when the controller is turned back on.
                timer.pause();
                timer = null;
                NetworkErrors.cancel(call);
                if (clusterer != null) {
                    clusterer.clearMarkers();
                }
            }
        }
    }

    public void onLowMemory() {
        if (clusterer != null) {
            clusterer.clearMarkers();
        }
    }

    public void handleCameraIdle(CameraPosition position) {
        // The clusterer gets the new camera first, then the strikes are refetched for the new
        // visible region.
        if (active && clusterer != null) {
            clusterer.onCameraChange(position);
            fetchStrikes();
        }
    }

    /** The overlay's frame time moved: show the strikes as they were then. */
    @Override
    public void update(Observable observable, Object data) {
        // Notifications whose data is not a Calendar are ignored. The time is copied into a fresh
        // GregorianCalendar, so the clusterer holds its own instance rather than the overlay's.
        if (clusterer != null && data instanceof Calendar) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(((Calendar) data).getTimeInMillis());
            clusterer.setDisplayTime(calendar, false);
        }
    }

    private void fetchStrikes() {
        GoogleMap map = overlay != null ? overlay.getMap() : null;
        // Does nothing when inactive or when no map is available, for example before setup.
        if (!active || map == null) {
            return;
        }
        // These are the bounds of what the camera shows now, so each fetch asks only for the
        // visible area.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        String url = String.format(Locale.US, URL, bounds.southwest.longitude, bounds.southwest.latitude,
                bounds.northeast.longitude, bounds.northeast.latitude, timeOffset);
        // Cancels the previous request before replacing it, so at most one fetch per controller is
        // in flight.
        NetworkErrors.cancel(call);
        call = LocationManager2.getInstance().getHttpClient().newCall(NetworkErrors.buildRequest(url, null, null));
        // Captures this request's clusterer, because setup may replace the field before the
        // response arrives.
        final LightningClusterer target = clusterer;
        call.enqueue(new Callback() {
            // A failed fetch leaves the current markers as they are; the next timer tick or camera
            // idle tries again.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response becomes null json, which parseStrikes turns into an empty
                // set.
                JsonObject json = response.isSuccessful() ? JsonUtils.fromBytes(response.body().bytes()) : null;
                response.close();
                final Set<WDTLightningStrike> strikes = parseStrikes(json);
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery: the strikes are dropped if the
                        // controller was deactivated or setup swapped the clusterer after the
                        // request.
                        if (active && target == clusterer) {
                            target.onStrikesReceived(strikes);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the strike set from the feed's JSON. Entries that aren't objects, or whose time
     * doesn't parse, are skipped, and a null object or a missing "strikes" array yields an empty
     * set. Strikes with the same time and position collapse into one, whatever their type, because
     * of WDTLightningStrike.equals.
     */
    static Set<WDTLightningStrike> parseStrikes(JsonObject json) {
        Set<WDTLightningStrike> strikes = new HashSet<>();
        JsonArray items = json != null ? JsonUtils.getJsonArray(json, "strikes") : null;
        for (int i = 0; items != null && i < items.size(); i++) {
            JsonObject item = JsonUtils.getJsonObjectAt(items, i);
            WDTDate time = item != null ? WDTDate.parseUtc(JsonUtils.getString(item, "time")) : null;
            if (time != null) {
                strikes.add(new WDTLightningStrike(JsonUtils.getDouble(item, "lat"), JsonUtils.getDouble(item, "lon"),
                        time.getMillis(), JsonUtils.getInt(item, "type")));
            }
        }
        return strikes;
    }
}
