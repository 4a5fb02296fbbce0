/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Object> owner;
    private final PolygonOptions options;

    public Polygon(List<Object> owner, PolygonOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() { owner.remove(this); }
    public List<LatLng> getPoints() { return options.points; }
}
