/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Object> owner;

    public Circle(List<Object> owner) {
        this.owner = owner;
    }

    public void remove() { owner.remove(this); }
}
