package com.valteno.android.whitelabel;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.maps.lightning.WDTLightningStrike;
import com.valteno.android.location.maps.lightning.WDTLightningStrikeData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.PixelPoint;
import unnamed.ZoomLevel;

/**
 * The lightning strike cache, kept in memory. Each call comes from the clusterer's single cache
 * thread, in order.
 */
public class WHTNativeLib {

    /** Strikes older than this are purged. */
    private static final long RETENTION = WDTDate.MILLIS_PER_HOUR;
    /** Strikes shown before the display time. */
    private static final long WINDOW = 30 * WDTDate.MILLIS_PER_MINUTE;
    /** Pixels per side of the grid cell that keeps one strike. */
    private static final int CELL = 8;

    private static Set<WDTLightningStrike> strikes = new HashSet<>();

    public static void lightningCacheInit(String dir) {
        strikes = new HashSet<>();
    }

    public static void lightningCachePurge() {
        long oldest = System.currentTimeMillis() - RETENTION;
        for (Iterator<WDTLightningStrike> it = strikes.iterator(); it.hasNext(); ) {
            if (it.next().time < oldest) {
                it.remove();
            }
        }
    }

    public static void lightningCacheWriteStrikes(Set<WDTLightningStrike> newStrikes) {
        strikes.addAll(newStrikes);
    }

    /**
     * The strikes of the type (0 for all) inside the box in the window before timeMillis (0 for
     * now), thinned to the newest strike of each grid cell at the zoom.
     */
    public static WDTLightningStrikeData getLightningMarkersForBounds(double west, double south, double east,
                                                                      double north, float zoom, long timeMillis,
                                                                      int strikeType) {
        long end = timeMillis != 0 ? timeMillis : System.currentTimeMillis();
        ZoomLevel zoomLevel = ZoomLevel.fromDouble((double) zoom);
        Map<Long, WDTLightningStrike> cells = new HashMap<>();
        for (WDTLightningStrike strike : strikes) {
            boolean inBox = strike.latitude >= south && strike.latitude <= north
                    && (west <= east ? strike.longitude >= west && strike.longitude <= east
                                     : strike.longitude >= west || strike.longitude <= east);
            if (inBox && strike.time <= end && strike.time > end - WINDOW
                    && (strikeType == 0 || strike.type == strikeType)) {
                PixelPoint pixel = PixelPoint.fromLatLng(new LatLng(strike.latitude, strike.longitude), zoomLevel);
                long cell = (long) (pixel.pixelX / CELL) << 32 | (pixel.pixelY / CELL);
                WDTLightningStrike kept = cells.get(cell);
                if (kept == null || kept.time < strike.time) {
                    cells.put(cell, strike);
                }
            }
        }
        int count = cells.size();
        double[] longitudes = new double[count];
        double[] latitudes = new double[count];
        double[] timestamps = new double[count];
        int i = 0;
        for (WDTLightningStrike strike : cells.values()) {
            longitudes[i] = strike.longitude;
            latitudes[i] = strike.latitude;
            timestamps[i++] = strike.time;
        }
        return new WDTLightningStrikeData(longitudes, latitudes, timestamps);
    }
}
