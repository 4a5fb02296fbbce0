/*
 * Projects a latitude and longitude onto Web Mercator pixel coordinates at a zoom level, clamped
 * into the map's pixel range.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class PixelPoint {
    static public PixelPoint of(Integer pixelX, Integer pixelY) {
        return new PixelPoint(pixelX, pixelY);
    }

    /**
     * Latitude is clipped to ±85.05112878, the Web Mercator limit, and x and y are first
     * normalized to 0..1. For example, (0,0) gives x = y = 0.5, and if mapSize is 512, 256.5
     * truncates to pixel 256.
     */
    static public PixelPoint fromLatLng(LatLng location, ZoomLevel zoomLevel) {
        double latitude = TileMath.clip(location.latitude, -85.05112878, 85.05112878);
        double longitude = TileMath.clip(location.longitude, -180.0, 180.0);
        double x = (longitude + 180.0f) / 360.0f;
        double sinLatitude = Math.sin(latitude * Math.PI / 180.0f);
        double y = 0.5f - Math.log((1.0f + sinLatitude) / (1.0f - sinLatitude)) / (4.0f * Math.PI);
        int mapSize = TileMath.mapSize(zoomLevel);
        // Adding 0.5 rounds to the nearest pixel, and the clip keeps the result within
        // 0..mapSize-1.
        int pixelX = (int) TileMath.clip(x * mapSize + 0.5f, 0.0f, mapSize - 1);
        int pixelY = (int) TileMath.clip(y * mapSize + 0.5f, 0.0f, mapSize - 1);
        return PixelPoint.of(pixelX, pixelY);
    }

    private PixelPoint(Integer pixelX, Integer pixelY) {
        this.pixelX = pixelX;
        this.pixelY = pixelY;
    }

    public Integer pixelX;
    public Integer pixelY;
}
