/*
 * Serves map tiles for one layer at a single frame time, fixed once by the constructor from a
 * FrameSet; each tile request downloads one image through the manager's shared HTTP client and
 * wraps its bytes in a Tile.
 */
package com.valteno.android.googlemapslib;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Map tiles of the layer's newest frame, fetched from the swarm server as the map asks for them.
 */
class SwarmTileProvider implements TileProvider {
    private final int width;
    private final int height;
    private final String layerName;
    private final String style;
    private final String time;

    SwarmTileProvider(int width, int height, String baseLayer, String layerName, String style, FrameSet frames) {
        this.width = width;
        this.height = height;
        this.layerName = layerName;
        this.style = style;
        String latest = frames.getLatest(baseLayer);
        // Without a frame for the base layer, the first of the comma-separated layer names is
        // used, so "a,b" looks up "a"; if neither has a frame, time stays null.
        this.time = latest != null ? latest : frames.getLatest(layerName.split(",")[0]);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        if (time == null) {
            return NO_TILE;
        }
        Request request = new Request.Builder().url(SwarmUrls.tile(layerName, style, time, x, y, zoom)).build();
        try (Response response = WDTSwarmManager.getInstance().getHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return NO_TILE;
            }
            return new Tile(width, height, response.body().bytes());
        } catch (IOException e) {
            // An I/O failure returns null, which the Maps API reads as "not available now", unlike
            // NO_TILE for a tile that does not exist.
            return null;
        }
    }
}
