/*
 * An immutable coordinate value. x and y hold the same numbers as latitude and longitude for
 * callers that use either naming. equals and hashCode are built from both coordinates.
 */
package unnamed;

import java.io.Serializable;

/**
 * An immutable latitude/longitude pair; x is the latitude and y the longitude.
 */
public class GeoPoint implements Serializable {

    public final double latitude;
    public final double longitude;
    public final double x;
    public final double y;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.x = latitude;
        this.y = longitude;
    }

    @Override
    public boolean equals(Object o) {
        // The comparison is exact, with no tolerance, so points that differ in the last digit are
        // not equal.
        return o instanceof GeoPoint && ((GeoPoint) o).latitude == latitude && ((GeoPoint) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        // For example, new GeoPoint(51.5, -0.1) prints as "51.5,-0.1".
        return latitude + "," + longitude;
    }
}
