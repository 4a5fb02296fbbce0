/*
 * Keeps lightning strike markers on a Google map in step with a native strike cache. Incoming
 * strike sets are written into the cache on one shared single-thread executor, and the same thread
 * queries the cache for the visible bounds, zoom, display time and strike type. Results are posted
 * to the main thread, where markers are added or removed in a map keyed by position. The executor
 * is static with one thread, so the cache initialisation, queued as soon as the executor is
 * created, runs before every later write or query. Nothing is queried until setMap has supplied a
 * map, and a result is dropped if the view has since moved too far.
 */
package com.valteno.android.whitelabel.fragments.map.controllers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.maps.lightning.LightningClusterer;
import com.valteno.android.location.maps.lightning.LightningStrikeMarker;
import com.valteno.android.location.maps.lightning.WDTLightningStrike;
import com.valteno.android.location.maps.lightning.WDTLightningStrikeData;
import com.valteno.android.networking.ThreadExecutor;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.ThreadUtils;
import com.valteno.android.whitelabel.WHTNativeLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Set;

/**
 * Lightning strike clusterer backed by the native lightning cache
 */
public class WHTLightningStrikeClusterer implements LightningClusterer {

    /**
     * Three minutes: once the last purge is older than this, the next write purges the cache
     * first.
     */
    private static final long purgeThreshold = WDTDate.MILLIS_PER_MINUTE * 3;
    /**
     * Shared by all instances and created on first use.
     */
    private static ThreadExecutor executor;

    private WeakReference<GoogleMap> mapRef;
    /**
     * Display time in millis; it is 0 until setDisplayTime is called and is passed to every cache
     * query.
     */
    private long timeMillis;
    private int strikeType;
    /**
     * Keyed by LightningStrikeMarker.keyFor(position), so a strike at a position that already has
     * a marker is not added twice.
     */
    private HashMap<String, LightningStrikeMarker> markers;

    /**
     * Time of the last purge, reset to now after each one; starting at the epoch puts it as far in
     * the past as possible before any purge.
     */
    private WDTDate cacheDate = WDTDate.utcEpoch();

    /**
     * Starts at 0, so the first camera change never counts as zooming out.
     */
    private float lastZoom;
    /**
     * Decides whether the next refresh drops every marker or only those outside the view.
     */
    private boolean zoomedOut;

    public static ThreadExecutor getExecutor() {
        if (executor == null) {
            executor = new ThreadExecutor(1);
            // The init task is queued right after the executor is created, so on the single thread
            // it runs ahead of any task submitted later.
            initNativeCache(executor);
        }
        return executor;
    }

    private static void initNativeCache(ThreadExecutor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The cache lives in the app's private data directory, built from the package
                // name.
                String dir = String.format("/data/data/%s/", AppUtils.getAppPackageName());
                WHTNativeLib.lightningCacheInit(dir);
            }
        });
    }

    /**
     * Each of the four corner coordinates must differ by strictly less than epsilon: with epsilon
     * 10, a southwest latitude shift of 3 passes, while a shift of exactly 10 fails.
     */
    public static boolean isWithinTolerance(LatLngBounds bounds1, LatLngBounds bounds2, double epsilon) {
        double lat = Math.abs(bounds1.southwest.latitude - bounds2.southwest.latitude);
        double lon = Math.abs(bounds1.southwest.longitude - bounds2.southwest.longitude);

        double lat2 = Math.abs(bounds1.northeast.latitude - bounds2.northeast.latitude);
        double lon2 = Math.abs(bounds1.northeast.longitude - bounds2.northeast.longitude);

        return lat < epsilon && lon < epsilon && lat2 < epsilon && lon2 < epsilon;
    }


    public WHTLightningStrikeClusterer(Context context) {
        this.markers = new HashMap<>();
        // Constructing any instance makes sure the shared executor exists and the native cache
        // init has been queued.
        getExecutor(); //ensure instance
    }

    @Override
    public void setMap(GoogleMap map) {
        mapRef = new WeakReference<>(map);
    }

    @Override
    public void setStrikeType(int strikeType) {
        this.strikeType = strikeType;
    }

    @Override
    public void onCameraChange(final CameraPosition position) {
        // Compared against the previous camera zoom: going from 8 to 6 sets this to true, and
        // going from 6 to 8 sets it to false.
        zoomedOut = position.zoom < lastZoom;
        lastZoom = position.zoom;

        requestStrikes(position);
    }

    private void requestStrikes(final CameraPosition position) {
        if (mapRef != null) {
            final GoogleMap map = mapRef.get();
            if (map != null) {
                // Bounds are read here, on the caller's thread, and captured both for the
                // background query and for the later check on whether the view has moved.
                final LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // timeMillis and strikeType are read when the task runs on the executor,
                        // not when it was queued.
                        final WDTLightningStrikeData strikeData = WHTNativeLib.getLightningMarkersForBounds(
                                bounds.southwest.longitude, bounds.southwest.latitude,
                                bounds.northeast.longitude, bounds.northeast.latitude,
                                position.zoom, timeMillis, strikeType);

                        addStrikes(strikeData, bounds);
                    }
                });
            }
        }

    }

    private void removeAllMarkers() {
        // Iterates over a copy, because removing from the live HashMap while looping over its
        // values would throw a ConcurrentModificationException.
        ArrayList<LightningStrikeMarker> temp = new ArrayList<>(markers.values());
        for (LightningStrikeMarker strikeMarker : temp) {
            strikeMarker.remove();
            markers.remove(strikeMarker.getKey());
        }
    }

    private void removeMarkersOutside(LatLngBounds bounds) {
        ArrayList<LightningStrikeMarker> temp = new ArrayList<>(markers.values());
        for (LightningStrikeMarker strikeMarker : temp) {
            if (!strikeMarker.isWithin(bounds)) {
                strikeMarker.remove();
                markers.remove(strikeMarker.getKey());
            }
        }
    }

    private void refreshMarkers(LatLngBounds bounds) {
        // After zooming out, every marker is dropped and rebuilt from the new result; otherwise
        // only markers that left the view are removed.
        if (zoomedOut) {
            removeAllMarkers();
        } else {
            removeMarkersOutside(bounds);
        }
    }

    private void addStrikes(final WDTLightningStrikeData strikeData, final LatLngBounds bounds) {
        if (mapRef != null && strikeData != null) {
            final GoogleMap map = mapRef.get();
            if (map != null) {
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final LatLngBounds curBounds = map.getProjection().getVisibleRegion().latLngBounds;

                        // The result is discarded if any corner of the view moved 10 or more
                        // degrees since the request, or if the clusterer has since been taken
                        // off the map.
                        if (mapRef.get() == map && isWithinTolerance(bounds, curBounds, 10)) {
                            // Markers are pruned against the current view before new ones are
                            // added, so the key check below keeps survivors and skips duplicates.
                            refreshMarkers(curBounds);

                            double[] longitudes = strikeData.getLongitudes();
                            double[] latitudes = strikeData.getLatitudes();
                            double[] timestamps = strikeData.getTimestamps();

                            // The three arrays are indexed up to getCount(), so each must hold at
                            // least that many entries.
                            for (int i = 0; i < strikeData.getCount(); ++i) {
                                LatLng position = new LatLng(latitudes[i], longitudes[i]);
                                String key = LightningStrikeMarker.keyFor(position);

                                // A strike is skipped if its position already has a marker or it
                                // lies outside the current view.
                                if (!markers.containsKey(key) && curBounds.contains(position)) {
                                    LightningStrikeMarker marker = new LightningStrikeMarker(map, position, (long) timestamps[i]);
                                    // Until a display time is set (0), strikes are shown as of now, as the query reads them.
                                    marker.setTime(timeMillis != 0 ? timeMillis : DateTimeUtils.now());
                                    markers.put(key, marker);
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onStrikesReceived(final Set<WDTLightningStrike> strikes) {
        // A null or empty strike set is ignored and does nothing to the cache.
        if (mapRef != null && strikes != null && strikes.size() != 0) {
            final GoogleMap map = mapRef.get();

            if (map != null) {

                final LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        //Purge the native cache once past the threshold
                        if (cacheDate.millisToNow() < -purgeThreshold) {
                            WHTNativeLib.lightningCachePurge();
                            cacheDate = WDTDate.now();
                        }

                        // The write comes after any purge, so the strikes just received survive
                        // it.
                        WHTNativeLib.lightningCacheWriteStrikes(strikes);

                        ThreadUtils.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LatLngBounds curBounds = map.getProjection().getVisibleRegion().latLngBounds;
                                // The cache is re-queried with the current camera only if the view
                                // stayed within 10 degrees of where it was when the strikes
                                // arrived; zoomedOut is not updated on this path.
                                if (isWithinTolerance(bounds, curBounds, 10)) {
                                    requestStrikes(map.getCameraPosition());
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void clearMarkers() {
        removeAllMarkers();
    }

    @Override
    public void setDisplayTime(GregorianCalendar calendar, boolean startThread) {
        // The new time goes to existing markers here, to new markers in addStrikes, and into the
        // next query; no query is started from here.
        this.timeMillis = calendar.getTimeInMillis();

        //update current markers
        ArrayList<LightningStrikeMarker> temp = new ArrayList<>(markers.values());
        for (LightningStrikeMarker marker : temp) {
            marker.setTime(timeMillis);
        }
    }

    @Override
    public void clearMap() {
        final GoogleMap map = mapRef.get();
        if (map != null) {
            // This clears everything drawn on the map, not only the lightning markers.
            map.clear();
        }
    }


}
