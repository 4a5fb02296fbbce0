package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.StringUtils;

public final class MapUtils {

	/**
	 * Converts a {@link com.google.android.gms.maps.model.LatLngBounds} to a {@link Segment}.
	 *
	 * @param bounds The bounds to convert.
	 * @return
	 * The equivalent {@link Segment}.
	 */
	public static Segment boundsToBox(LatLngBounds bounds) {
		Segment result = null;
		if (bounds != null) {
			GeoPoint northeast = MapUtils.toGeoPoint(bounds.northeast);
			GeoPoint southwest = MapUtils.toGeoPoint(bounds.southwest);
			// Segment start is southwest and end is northeast. boxToBounds reads them in the same
			// order.
			result = new Segment(southwest, northeast);
		}
		return result;
	}

	/**
	 * Converts a {@link Segment} into a {@link LatLngBounds}.
	 *
	 * @param seg The {@link Segment} to convert.
	 * @return
	 * The {@link LatLngBounds} that is equivalent to the given {@link Segment}.
	 */
	public static LatLngBounds boxToBounds(Segment seg) {
		LatLngBounds bounds = null;
		if (seg != null) {
			LatLng northeast = MapUtils.toLatLng(seg.end);
			LatLng southwest = MapUtils.toLatLng(seg.start);
			// Inverse of boundsToBox. start maps to southwest and end maps to northeast.
			bounds = new LatLngBounds(southwest, northeast);
		}
		return bounds;
	}

	/**
	 * Converts a {@link LatLng} to a {@link GeoPoint}.
	 *
	 * @param in The coordinates to be converted.
	 * @return
	 * A {@link GeoPoint} that represents the given coordinates.
	 */
	public static GeoPoint toGeoPoint(LatLng in) {
		return in == null ? null : new GeoPoint(in.latitude, in.longitude);
	}

	/**
	 * Converts a {@link GeoPoint} to a {@link LatLng}.
	 *
	 * @param in The {@link GeoPoint} to convert.
	 * @return
	 * A {@link LatLng} that represents the given coordinates.
	 */
	public static LatLng toLatLng(GeoPoint in) {
		return in == null ? null : new LatLng(in.latitude, in.longitude);
	}

	/**
	 * Covers latitude 24 to 50 and longitude -128 to -60. Including four corners makes the bounds
	 * span exactly those extremes.
	 */
	public static LatLngBounds northAmericaBounds() {
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		boundsBuilder.include(new LatLng(50, -128)); //NW
		boundsBuilder.include(new LatLng(50, -60)); //NE
		boundsBuilder.include(new LatLng(24, -128)); //SW
		boundsBuilder.include(new LatLng(24, -60)); //SE
		return boundsBuilder.build();
	}

	/**
	 * Disables scrolling, zooming and rotating, and hides the zoom controls and the map toolbar.
	 * This is useful if we want to make an inset map.
	 *
	 * @param map
	 * The map that will have its gestures disabled.
	 */
	public static void disableMapGestures(GoogleMap map) {
		// map must not be null, because it is dereferenced here.
		UiSettings settings = map.getUiSettings();
		settings.setScrollGesturesEnabled(false);
		settings.setZoomControlsEnabled(false);
		settings.setZoomGesturesEnabled(false);
		settings.setRotateGesturesEnabled(false);
		settings.setMapToolbarEnabled(false);
	}

	/**
	 * Draws a circle on the map. It will clear any previous circle before drawing this new circle.
	 *
	 * @param map
	 * The map that a circle will be drawn on.
	 * @param circleToRemove
	 * The circle that will be removed.
	 * @param center
	 * Where the center the circle.
	 * @param circleRadius
	 * How large to make the circle.
	 * @param interiorColor
	 * What color is the circle.
	 * @param borderColor
	 * What color is the border of the circle.
	 * @return
	 * The circle drawn, to be passed as circleToRemove on the next redraw; null without a map.
	 */
	public static Circle drawCircle(GoogleMap map, Circle circleToRemove, LatLng center, double circleRadius, int interiorColor, int borderColor) {
		// With a null map nothing happens, and the old circle is not removed either.
		if (map != null) {
			if (circleToRemove != null) {
				removeCircle(circleToRemove);
			}
			CircleOptions opts = new CircleOptions();
			opts.center(center);
			opts.radius(circleRadius);
			opts.fillColor(interiorColor);
			opts.strokeColor(borderColor);
			// Draws above overlays that have a lower z-index.
			opts.zIndex(101);
			return map.addCircle(opts);
		}
		return null;
	}

	/**
	 * Removes a given circle from the map.
	 *
	 * @param circle
	 * The circle that will be removed.
	 */
	public static void removeCircle(Circle circle) {
		if (circle != null) {
			circle.remove();
		}
	}

	/**
	 * Returns true if the bounds are valid.
	 *
	 * @param bounds
	 * The bounds to validate.
	 * @return
	 * True if the bounds are valid, false otherwise.
	 */
	public static boolean isValidBounds(LatLngBounds bounds) {
		boolean result = false;
		if (bounds != null) {
			LatLng ne = bounds.northeast;
			LatLng sw = bounds.southwest;
			double latDiff = ne.latitude - sw.latitude;
			double lngDiff = ne.longitude - sw.longitude;
			// Both spans must be strictly positive. A point, and bounds crossing the 180th
			// meridian where northeast longitude is less than southwest longitude, such as 170 to
			// -170, count as invalid.
			result = latDiff > 0 && lngDiff > 0;
		}
		return result;
	}

	/**
	 * Returns the geographical location of a {@link Locatable}.
	 *
	 * @param locatable
	 * The location.
	 * @return
	 * The coordinates that correspond to the location.
	 */
	public static LatLng getLocation(Locatable locatable) {
		LatLng result = null;
		if (locatable != null) {
			GeoPoint location = locatable.getLocation();
			if (location != null) {
				result = new LatLng(location.latitude, location.longitude);
			}
		}
		return result;
	}

	public static BitmapDescriptor bitmapFromResource(int res) {
		BitmapDescriptor result = null;
		try {
			// Resource id 0 means none and gives null. Running out of memory while loading also
			// gives null.
			if (res != 0) {
				result = BitmapDescriptorFactory.fromResource(res);
			}
		} catch (OutOfMemoryError ignore) {
			//ignore OOM errors when loading bitmap descriptors
		}
		return result;
	}

	public static BitmapDescriptor bitmapFromName(String name) {
		BitmapDescriptor result;
		if (StringUtils.isEmptyOrNull(name)) {
			result = null;
		} else {
			// mipmap is searched before drawable. If neither has the name, the id is 0 and the
			// result is null.
			int res = AppResources.getResourceId(name, "mipmap");
			if (res == 0) {
				res = AppResources.getResourceId(name, "drawable");
			}
			result = bitmapFromResource(res);
		}
		return result;
	}
}
