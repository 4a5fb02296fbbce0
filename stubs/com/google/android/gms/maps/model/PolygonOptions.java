/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    /**
     * Holes are kept, but unlike the Maps API there is no getHoles to read them back.
     */
    final List<List<LatLng>> holes = new ArrayList<>();
    private float strokeWidth = 10, zIndex;
    private int strokeColor = 0xff000000, fillColor;

    public PolygonOptions add(LatLng point) { points.add(point); return this; }
    public PolygonOptions addAll(Iterable<LatLng> list) { for (LatLng p : list) points.add(p); return this; }
    public PolygonOptions addHole(Iterable<LatLng> list) {
        List<LatLng> hole = new ArrayList<>();
        for (LatLng p : list) hole.add(p);
        holes.add(hole);
        return this;
    }
    public PolygonOptions strokeWidth(float width) { strokeWidth = width; return this; }
    public PolygonOptions strokeColor(int color) { strokeColor = color; return this; }
    public PolygonOptions fillColor(int color) { fillColor = color; return this; }
    public PolygonOptions zIndex(float z) { zIndex = z; return this; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public float getZIndex() { return zIndex; }
    public List<LatLng> getPoints() { return points; }
}
