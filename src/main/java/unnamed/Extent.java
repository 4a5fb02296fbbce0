/*
 * Mutable latitude and longitude pair that starts at LocationCodes.MISSING_VALUE and can be copied
 * from another extent.
 */
package unnamed;

import com.valteno.android.location.LocationCodes;

public class Extent {

    public double latitude;
    public double longitude;

    public Extent() {
        this.latitude = LocationCodes.MISSING_VALUE;
        this.longitude = LocationCodes.MISSING_VALUE;
    }

    public Extent(Extent from) {
        this.latitude = from.latitude;
        this.longitude = from.longitude;
    }
}
