package unnamed;

/**
 * Holds a whole-number zoom level.
 */
public class ZoomLevel {
    /**
     * intValue truncates toward zero, so 8.9 becomes 8. A null argument throws on unboxing.
     */
    static public ZoomLevel fromDouble(Double zoom) {
        Integer zoomInt = zoom.intValue();
        return new ZoomLevel(zoomInt);
    }

    private ZoomLevel(Integer zoom) {
        this.zoom = zoom;
    }

    public Integer getZoom() {
        return zoom;
    }

    private Integer zoom;
}
