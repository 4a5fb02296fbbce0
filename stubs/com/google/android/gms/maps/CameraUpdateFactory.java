/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the Maps API, which throws from this factory until the maps library has been initialized,
 * these updates can be built at any time; each only holds a function that the map applies to its
 * camera when moved.
 */
public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, w, h) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, w, h) -> CameraPosition.fromLatLngZoom(target, zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /** The largest zoom at which the bounds, with the padding around them, fit the view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h) -> {
            double x1 = Projection.mercatorX(bounds.southwest.longitude);
            double x2 = Projection.mercatorX(bounds.northeast.longitude);
            double dx = x2 >= x1 ? x2 - x1 : x2 + 1 - x1;
            double dy = Math.abs(Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude));
            double fitW = Math.max(1, w - 2 * padding) / (256.0 * Math.max(dx, 1e-9));
            double fitH = Math.max(1, h - 2 * padding) / (256.0 * Math.max(dy, 1e-9));
            float zoom = (float) Math.max(0, Math.min(21, Math.log(Math.min(fitW, fitH)) / Math.log(2)));
            return CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom);
        });
    }
}
