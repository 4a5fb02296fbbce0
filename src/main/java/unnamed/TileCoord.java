/*
 * Turns pixel coordinates into tile indices using 256-pixel tiles, and chains through PixelPoint
 * to go from latitude and longitude.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class TileCoord {
    static public TileCoord of(int tileX, int tileY) {
        return new TileCoord(tileX, tileY);
    }

    static public TileCoord fromPixel(PixelPoint pixel) {
        // Integer division drops the remainder; for example, pixel (300, 700) falls in tile (1,
        // 2).
        return TileCoord.of(pixel.pixelX / 256, pixel.pixelY / 256);
    }

    static public TileCoord fromLatLng(LatLng location, ZoomLevel zoomLevel) {
        PixelPoint pixel = PixelPoint.fromLatLng(location, zoomLevel);
        return fromPixel(pixel);
    }

    private TileCoord(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public Integer tileX;
    public Integer tileY;
}
