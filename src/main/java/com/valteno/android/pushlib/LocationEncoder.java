package com.valteno.android.pushlib;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Location encoding utilities.
 */
final class LocationEncoder {

    private static double UNSET_VALUE = -999;

    /**
     * Returns a value rounded to 3 decimal places.
     */
    static double roundToThousandths(double value) {
        // Adding 0.5 before flooring rounds halves up: 12.3455 gives 12345.5 + 0.5 = 12346, so
        // 12.346.
        value = (int) Math.floor(value * 1000 + 0.5) / 1000.0;
        return value;
    }

    /**
     * A utility function for reformatting ints to 5 digit strings with leading
     * zeros.
     * <br>ex: 99 becomes "00099"
     * @param v an integer value
     */
    static String formatFiveDigits(int v) {
        // Values above five digits are not cut, and negatives keep a sign: -99 gives "-0099".
        return String.format(Locale.US, "%05d", v);
    }

    /** 
     * Converts decimal degrees to arc minutes. Input is rounded to 3 decimal places.
     */
    public static double toArcMinutes(double decimalDegree) {
        return roundToThousandths(decimalDegree) * 60;
    }

    /**
     * Shifts negative longitudes up by 360 degrees.
     */
    public static double normalizeLongitude(double longitude) {
        // Maps -180..0 onto 180..360, so every longitude is encoded as a non-negative value.
        return (longitude < 0) ? 360 + longitude : longitude;
    }

    /**
     * Encodes the decimal degree latitude and longitude contained in the given location
     * as an "LLG" string. Values are rounded to 3 decimal places.
     */
    public static String encodeLocation(Location l) {
        return encodeCoordinates(l.getLatitude(), l.getLongitude());
    }

    /**
     * Encodes the decimal degree latitude and longitude contained in the given LatLng
     * as an "LLG" string. Values are rounded to 3 decimal places.
     */
    public static String encodeLatLng(LatLng l) {
        return encodeCoordinates(l.latitude, l.longitude);
    }

    /**
     * Formats a decimal degree latitude and longitude pair as "LLG" followed by
     * the five digit longitude and latitude in arc minutes.
     */
    public static String encodeCoordinates(double latitude, double longitude) {
        // Longitude is shifted before rounding: -97.5 becomes 262.5, so 15750 arc minutes.
        double longitudeArcMinutes = toArcMinutes(normalizeLongitude(longitude));
        double latitudeArcMinutes = toArcMinutes(latitude);

        // Flooring drops fractional arc minutes: latitude 35.468 gives 2128.08, so 2128.
        int longI = (int) Math.floor(longitudeArcMinutes);
        int latI = (int) Math.floor(latitudeArcMinutes);

        String longitudeArcPadded = formatFiveDigits(longI);
        String latitudeArcPadded = formatFiveDigits(latI);
        
        // Longitude comes first even though it is the second parameter: (35.468, -97.5) gives
        // "LLG1575002128".
        return String.format("%s%s%s", "LLG", longitudeArcPadded, latitudeArcPadded);
    }
}
