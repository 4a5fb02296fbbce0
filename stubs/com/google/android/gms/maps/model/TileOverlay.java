/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<Object> owner;
    private final TileOverlayOptions options;

    public TileOverlay(List<Object> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() { owner.remove(this); }
    public void setTransparency(float transparency) { options.transparency = transparency; }
    public float getTransparency() { return options.transparency; }
    public void clearTileCache() { }
    public void setVisible(boolean visible) { }
    public TileProvider getTileProvider() { return options.tileProvider; }
}
