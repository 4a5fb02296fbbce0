/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<Object> owner;
    private final GroundOverlayOptions options;

    public GroundOverlay(List<Object> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() { owner.remove(this); }
    public void setImage(BitmapDescriptor image) { options.image = image; }
    public void setTransparency(float transparency) { options.transparency = transparency; }
    public LatLngBounds getBounds() { return options.bounds; }
}
