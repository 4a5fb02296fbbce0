package unnamed;

/**
 * Interface for objects that have a location on the map.
 */
public interface Locatable {
    /**
     * Place returns its stored point here, and that point may be null.
     */
    GeoPoint getLocation();
}
