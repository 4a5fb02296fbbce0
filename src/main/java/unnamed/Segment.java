package unnamed;

/**
 * The class defines a segment between two GeoPoints.
 */

public class Segment {

    /**
     * Either end may be null; check isComplete before use.
     */
    public GeoPoint start;
    public GeoPoint end;

    public Segment(GeoPoint start, GeoPoint end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Calculates the midpoint between start and end points.
     * @return a new midpoint, or null if either point is missing.
     */
    public GeoPoint getMidpoint() {
        GeoPoint midpoint = null;

        if (isComplete()) {
            // Plain average of the coordinates, e.g. start (10, 2) and end (20, 4) give (15, 3).
            midpoint = new GeoPoint((end.x + start.x) / 2.0,
                    (end.y + start.y) / 2.0);
        }

        return midpoint;
    }

    public boolean isComplete() {
        return (end != null && start != null);
    }

}
