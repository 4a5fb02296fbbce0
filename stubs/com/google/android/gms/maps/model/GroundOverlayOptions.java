/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLngBounds bounds;
    float zIndex, transparency;

    public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }
    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) { this.bounds = bounds; return this; }
    public GroundOverlayOptions anchor(float u, float v) { return this; }
    public GroundOverlayOptions zIndex(float z) { zIndex = z; return this; }
    public GroundOverlayOptions transparency(float t) { transparency = t; return this; }
}
