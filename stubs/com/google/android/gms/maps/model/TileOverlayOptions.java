/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;
    float zIndex, transparency;

    public TileOverlayOptions tileProvider(TileProvider provider) { tileProvider = provider; return this; }
    public TileOverlayOptions zIndex(float z) { zIndex = z; return this; }
    public TileOverlayOptions transparency(float t) { transparency = t; return this; }
    public TileOverlayOptions fadeIn(boolean fadeIn) { return this; }
    public TileProvider getTileProvider() { return tileProvider; }
}
