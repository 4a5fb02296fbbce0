package unnamed;

/**
 * Web Mercator helpers for 256-pixel tiles.
 */
public class TileMath {

    static public double clip(double value, double minValue, double maxValue) {
        return Math.min(Math.max(value, minValue), maxValue);
    }

    /** Width and height of the whole world map in pixels at this zoom. */
    static public int mapSize(ZoomLevel zoomLevel) {
        return 256 << zoomLevel.getZoom();
    }
}
