/*
 * An immutable value for one strike. Equality and the hash use only time and position, so two
 * reports of one strike that differ in type count as one in a set.
 */
package com.valteno.android.location.maps.lightning;

/**
 * One lightning strike: where, when (UTC milliseconds) and of which type (0 for any).
 */
public class WDTLightningStrike {

    public final double latitude;
    public final double longitude;
    public final long time;
    public final int type;

    public WDTLightningStrike(double latitude, double longitude, long time, int type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WDTLightningStrike)) {
            return false;
        }
        WDTLightningStrike other = (WDTLightningStrike) o;
        return time == other.time && latitude == other.latitude && longitude == other.longitude;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by xoring its high and low halves, then mixes in the
        // hashes of both coordinates; type is left out to match equals.
        return (int) (time ^ (time >>> 32)) * 31 + Double.valueOf(latitude).hashCode() * 17
                + Double.valueOf(longitude).hashCode();
    }
}
