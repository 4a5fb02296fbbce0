/*
 * Holds three parallel arrays of strike positions and times as given, without copying them; index
 * i of each array describes the same strike.
 */
package com.valteno.android.location.maps.lightning;

/**
 * Strikes answered by the lightning cache, as parallel arrays of the same length.
 */
public class WDTLightningStrikeData {

    private final double[] longitudes;
    private final double[] latitudes;
    private final double[] timestamps;

    public WDTLightningStrikeData(double[] longitudes, double[] latitudes, double[] timestamps) {
        this.longitudes = longitudes;
        this.latitudes = latitudes;
        this.timestamps = timestamps;
    }

    public int getCount() {
        // The count comes from timestamps alone, so callers must pass arrays of equal length.
        return timestamps.length;
    }

    public double[] getLongitudes() {
        return longitudes;
    }

    public double[] getLatitudes() {
        return latitudes;
    }

    public double[] getTimestamps() {
        return timestamps;
    }
}
