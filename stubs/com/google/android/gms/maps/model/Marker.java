/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.BooleanSupplier;

public final class Marker {
    private final List<Object> owner;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private boolean draggable, infoWindowShown;
    private Object tag;
    private final BooleanSupplier onShowInfoWindow;

    public Marker(List<Object> owner, MarkerOptions options, BooleanSupplier onShowInfoWindow) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.draggable = options.draggable;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public void remove() { owner.remove(this); }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public boolean isDraggable() { return draggable; }
    public void setTag(Object tag) { this.tag = tag; }
    public Object getTag() { return tag; }
    /**
     * Does nothing in this stub, unlike the Maps API, which hides or shows the marker.
     */
    public void setVisible(boolean visible) { }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void hideInfoWindow() { infoWindowShown = false; }

    /** Shows the window that the map gives the marker, if it gives one. */
    public void showInfoWindow() {
        infoWindowShown = onShowInfoWindow == null || onShowInfoWindow.getAsBoolean();
    }
}
