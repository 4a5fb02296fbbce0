package com.valteno.android.googlemapslib;

import java.util.Locale;

/**
 * The image addresses of the swarm server: a map tile of one frame, and one frame drawn over a
 * box. The server names a frame by its layer and valid time, as the valid_frames feed lists it.
 */
class SwarmUrls {

    static String tile(String layerName, String style, String time, int x, int y, int zoom) {
        return String.format(Locale.US, "%s/swarmweb/tile/%s/%s/%d/%d/%d.png%s",
                WDTSwarmManager.getInstance().getBaseUrl(), layerName, time, zoom, x, y, styleQuery(style, '?'));
    }

    static String frame(String layerName, String style, String time, double west, double south,
                        double east, double north, int width, int height) {
        return String.format(Locale.US, "%s/swarmweb/map/%s/%s.png?bbox=%.4f,%.4f,%.4f,%.4f&width=%d&height=%d%s",
                WDTSwarmManager.getInstance().getBaseUrl(), layerName, time, west, south, east, north,
                width, height, styleQuery(style, '&'));
    }

    private static String styleQuery(String style, char separator) {
        return style == null || style.isEmpty() ? "" : separator + "style=" + style;
    }
}
