/*
 * A location read from a raw map. Coordinates are set only when both lat and lon are present, and
 * getTimeZone delegates to a ZoneResolver built from the timezone string.
 */
package unnamed;

import com.valteno.android.core.dates.ZoneResolver;

import java.util.HashMap;
import java.util.TimeZone;

public class Location2 {
    private GeoPoint coordinates = null;
    private String city = null, timeZoneId = null, region = null, country = null, zipcode = null;
    private ZoneResolver timeZone = null;

    public Location2(HashMap<String, Object> data) {
        TypedMap dict = TypedMap.fromMap(data);
        Double lat = dict.getDouble("lat"), lon = dict.getDouble("lon");

        // If either value is missing, coordinates stays null instead of using a partial point.
        if (lat != null && lon != null) {
            coordinates = new GeoPoint(lat.doubleValue(), lon.doubleValue());
        }

        city = dict.getString("city");
        timeZoneId = dict.getString("timezone");
        region = dict.getString("region");
        country = dict.getString("country");
        zipcode = dict.getString("zipcode");

        timeZone = new ZoneResolver(timeZoneId);
    }

    public String getCity() {
        return city;
    }

    public TimeZone getTimeZone() {
        return this.timeZone.getTimeZone();
    }
}
