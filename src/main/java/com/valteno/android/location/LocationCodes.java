/*
 * Builds and reads 13-character location codes of the form "LLG" plus two five-digit cells, with
 * the longitude cell first and the latitude cell second. Encoding converts degrees with
 * CoordinateMath and floors each value to an integer cell. Decoding checks the length and the
 * header, then returns a coordinate at the middle of the cell.
 */
package com.valteno.android.location;

import android.location.Location;

import java.util.Locale;

import unnamed.CoordinateMath;
import unnamed.GeoPoint;

/*
 * Location codes consist of the header "LLG" followed by the five-digit
 * longitude cell and the five-digit latitude cell.
 */
public class LocationCodes {

    public static double MISSING_VALUE = -999.0;

    /**
     * Zero-pads to at least five characters: 123 gives "00123" and -12 gives "-0012". A value
     * above 99999 gives more than five characters, so the code is longer than 13 and both decode
     * methods reject it.
     */
    private static String formatCell(int value) {
        return String.format(Locale.US, "%05d", value);
    }

    public static String encodeLocation(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return encodeCoordinates(lat, lng);
    }

    public static String encodeLatLng(GeoPoint latlng) {
        double lat = latlng.latitude;
        double lng = latlng.longitude;
        return encodeCoordinates(lat, lng);
    }

    /**
     * The longitude is wrapped before conversion, so equivalent longitudes map to one cell.
     * Flooring puts every point inside a cell into the same code, and several callers compare
     * these codes for equality.
     */
    public static String encodeCoordinates(double lat, double lng) {
        lng = CoordinateMath.wrapTo360(lng);
        double x = CoordinateMath.degreesToMinutes(lng);
        double y = CoordinateMath.degreesToMinutes(lat);

        int xPart = (int) Math.floor(x);
        int yPart = (int) Math.floor(y);
        return String.format("%s%s%s", "LLG", formatCell(xPart), formatCell(yPart));
    }

    /**
     * Only codes of exactly 13 characters ("LLG" + 5 + 5) with the "LLG" header are read; all
     * others return MISSING_VALUE. A cell that is not numeric throws NumberFormatException from
     * Double.valueOf.
     */
    public static double decodeLatitude(String locCode) {
        double ret = MISSING_VALUE;
        if (locCode.length() == 13) {
            String header = locCode.substring(0,3);
            if (header.equals("LLG")) {
                double y = Double.valueOf(locCode.substring(8,13));
                // Adding 0.5 undoes the floor of encoding by moving to the cell centre. For
                // "LLG0012300456", y = 456 becomes 456.5 before conversion back to degrees.
                y += 0.5;
                ret = CoordinateMath.minutesToDegrees(y);
            }
        }

        return ret;
    }

    public static double decodeLongitude(String locCode) {
        double ret = MISSING_VALUE;
        if (locCode.length() == 13) {
            String header = locCode.substring(0,3);
            if (header.equals("LLG")) {
                double x = Double.valueOf(locCode.substring(3,8));
                x += 0.5;
                double lng = CoordinateMath.minutesToDegrees(x);
                // The encoder stores a wrapped longitude, so it is wrapped back here before being
                // returned.
                ret = CoordinateMath.wrapTo180(lng);
            }
        }

        return ret;
    }

}
