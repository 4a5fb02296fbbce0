/*
 * Turns an alerts payload into Google Maps drawing options. fetchAlerts asks PushAlertManager for
 * a zone's data and parses its "events" array twice: once into EventAlert and once into
 * WDTCustomAlert. fetchAlertMaps then builds a polygon and a marker for each EventAlert that is
 * not hidden, and hands both back to the caller in maps keyed by the options object, each pointing
 * to its alert. Polygons use the first ring as the outline and any later rings as holes. Every
 * marker icon is drawn into one shared static bitmap, canvas and paint, so each call draws and
 * copies its icon before the next call starts.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.ColorUtils;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.LogUtils;
import com.valteno.android.utils.ScreenUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AlertMapFactory {

    /**
     * Shared icon drawing state, null until the first marker needs it; buildMarkerOptions treats a
     * null iconBitmap as the signal to run initIconResources.
     */
    private static Bitmap iconBitmap;
    private static Canvas iconCanvas;
    private static Paint iconPaint;

    /**
     * Returns null when the payload has no "events" array, and an empty list when that array is
     * empty. Entries that are not objects are skipped. An event whose EventAlert constructor
     * throws is logged and dropped, so one bad event does not lose the rest.
     */
    public static ArrayList<EventAlert> parseAlerts(JsonObject json) {
        ArrayList<EventAlert> alertList = null;
        JsonArray jsonEventsArr = JsonUtils.getJsonArray(json, "events");
        if (jsonEventsArr != null) {
            alertList = new ArrayList<>();
            for (int i = 0; i < jsonEventsArr.size(); i++) {
                JsonObject eventJson = JsonUtils.getJsonObjectAt(jsonEventsArr, i); //individ event
                if (eventJson != null) {
                    try {
                        // The constructor throws when a required section such as alertType, owner,
                        // eventData or eventGeometry is missing or has the wrong type, and that
                        // lands in the catch below.
                        EventAlert alert = new EventAlert(eventJson);
                        if (alert != null) {
                            alertList.add(alert);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        }
        return alertList;
    }

    /**
     * Walks the same "events" array as parseAlerts, so one payload yields both lists. Returns null
     * when there is no "events" array, and an entry that fails to construct is logged and skipped.
     */
    public static ArrayList<WDTCustomAlert> parseCustomAlerts(JsonObject json) {
        ArrayList<WDTCustomAlert> alertList = null;
        JsonArray jsonEventsArr = JsonUtils.getJsonArray(json, "events");
        if (jsonEventsArr != null) {
            alertList = new ArrayList<>();
            for (int i = 0; i < jsonEventsArr.size(); i++) {
                JsonObject eventJson = JsonUtils.getJsonObjectAt(jsonEventsArr, i); //individ event
                if (eventJson != null) {
                    try {
                        WDTCustomAlert alert = new WDTCustomAlert(eventJson);
                        // The id is read straight from the event object and set after
                        // construction.
                        String alertId = JsonUtils.getString(eventJson, "id");
                        alert.setId(alertId);
                        if (alert != null) {
                            alertList.add(alert);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        }
        return alertList;
    }

    /**
     * Ring 0 becomes the outline and each later ring is added as a hole; an empty list returns
     * null. For example, three rings give an outline from ring 0 and holes from rings 1 and 2.
     */
    public static PolygonOptions buildPolygonOptions(ArrayList<ArrayList<LatLng>> ringLatLng) {
        PolygonOptions polygon = null;
        if (ringLatLng.size() == 0) return null;
        ArrayList<LatLng> outerRing = ringLatLng.get(0);
        if (ringLatLng.size() == 1) {
            polygon = buildRingOptions(outerRing);
        } else {
            polygon = buildRingOptions(outerRing);
            for (int i = 1; i < ringLatLng.size(); i++) {
                ArrayList<LatLng> innerRing = ringLatLng.get(i);
                polygon.addHole(innerRing);
            }
        }
        return polygon;
    }

    /**
     * Gives a fixed red outline 2 px wide. buildAlertPolygonOptions later replaces this stroke
     * color with the alert's own color.
     */
    public static PolygonOptions buildRingOptions(ArrayList<LatLng> ringLatLng) {
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(ringLatLng);
        polygonOptions.strokeWidth(2);
        polygonOptions.strokeColor(Color.RED);
        polygonOptions.zIndex(200); //this is where alert shape gets its Z-index
        return polygonOptions;
    }

    /**
     * Returns null for hidden alerts. The marker sits on the first point of the outer ring, or at
     * (0,0) when there are no rings or that ring is empty. The snippet is an expiry label made
     * from the expire time in milliseconds.
     */
    public static MarkerOptions buildMarkerOptions(EventAlert alert) {
        MarkerOptions alertMarker = null;
        if(!alert.isHidden()) {
            LatLng pos = new LatLng(0, 0);
            if (alert.getPolygons().size() > 0) {
                if (alert.getPolygons().get(0).size() > 0) {
                    pos = alert.getPolygons().get(0).get(0);
                }
            }
            String expirationLabel = DateTimeUtils.expiryLabel(alert.getExpireDate().getMillis());
            int color = ColorUtils.parseColorOrDefault(alert.getColor());
            // One static bitmap, canvas and paint are created on first use and reused for every
            // marker. Each call clears and redraws the dot in this alert's color and gives the
            // marker its own copy.
            if(iconBitmap == null) {
                initIconResources();
            }
            iconPaint.setColor(color);
            // The CLEAR mode wipes the dot drawn for the previous alert, so colors from earlier
            // markers do not show through.
            iconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            iconCanvas.drawOval(new RectF(0.0f, 0.0f, iconBitmap.getWidth(), iconBitmap.getHeight()),
                                iconPaint);
            // Passing false makes the copy immutable.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(iconBitmap.copy(Bitmap.Config.ARGB_8888, false));
            // An anchor of (0.5, 0.5) centers the dot on the position instead of placing its
            // bottom edge there.
            alertMarker = new MarkerOptions()
                    .title(alert.getDisplayName())
                    .snippet(expirationLabel)
                    .position(pos)
                    .icon(icon)
                    .anchor(0.5f, 0.5f);
        }
        return alertMarker;
    }

    /**
     * Returns null when the alert is hidden or has no rings. The stroke takes the alert's color,
     * and the fill keeps that color's RGB at a tenth of its alpha. For example, an opaque color
     * with alpha 255 gives 25.5, which is cast to 25, so the fill is about 10% opaque.
     */
    public static PolygonOptions buildAlertPolygonOptions(EventAlert alert) {
        PolygonOptions polygon = null;
        if(alert.getPolygons().size() == 0 || alert.isHidden()) {
            return null;
        }
        polygon = buildPolygonOptions(alert.getPolygons());
        int color = ColorUtils.parseColorOrDefault(alert.getColor());
        polygon.strokeColor(color);
        double transparency = Color.alpha(color) * 0.1;
        polygon.fillColor(Color.argb((int) transparency, Color.red(color), Color.green(color), Color.blue(color)));
        return polygon;
    }

    /**
     * Does nothing when callback is null. The callback runs only when no IOException occurred and
     * the body is non-null; otherwise it is not called at all.
     */
    public static void fetchAlerts(String zoneId, final AlertsCallback callback) {
        if(callback != null) {
            PushAlertManager.getInstance().updateTile(zoneId, new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject jsonObject, IOException ex) {
                    if(ex == null && jsonObject != null) {
                        ArrayList<EventAlert> alerts = AlertMapFactory.parseAlerts(jsonObject);
                        ArrayList<WDTCustomAlert> customAlerts = AlertMapFactory.parseCustomAlerts(jsonObject);
                        callback.onAlertsLoaded(alerts, customAlerts);
                    }
                }
            });
        }
    }

    /**
     * Builds on fetchAlerts. A null event list is treated as empty when building shapes, but the
     * original lists, null included, are passed to the callback unchanged. Each alert can appear
     * at most once in the polygon map and at most once in the marker map.
     */
    public static void fetchAlertMaps(String zoneId, final AlertMapsCallback callback) {
        AlertMapFactory.fetchAlerts(zoneId, new AlertsCallback() {
            @Override
            public void onAlertsLoaded(ArrayList<EventAlert> eventalerts, ArrayList<WDTCustomAlert> alertsList) {
                ArrayList<PolygonOptions> polygonOptionsList = new ArrayList<>();
                HashMap<MarkerOptions, EventAlert> markerOptions = new HashMap<>();
                HashMap<PolygonOptions, EventAlert> polygonOptions = new HashMap<>();
                for(EventAlert alert : eventalerts != null ? eventalerts : new ArrayList<EventAlert>()) {
                    PolygonOptions polygon = AlertMapFactory.buildAlertPolygonOptions(alert);
                    if(polygon != null) {
                        polygonOptions.put(polygon, alert);
                    }
                    MarkerOptions markers = AlertMapFactory.buildMarkerOptions(alert);
                    if(markers != null) {
                        markerOptions.put(markers, alert);
                    }
                }
                if(callback != null) {
                    callback.onAlertMapsLoaded(polygonOptions, markerOptions, eventalerts, alertsList);
                }
            }
        });
    }

    /**
     * The icon is a square of 20 units converted by ScreenUtils.toPixels. The FILL style makes
     * drawOval paint a solid dot.
     */
    static void initIconResources() {
        int iconSize = (int)ScreenUtils.toPixels(20);
        iconBitmap = ImageUtils.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        iconCanvas = new Canvas(iconBitmap);
        iconPaint = new Paint();
        iconPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Either list may be null when the payload has no "events" array.
     */
    public interface AlertsCallback {
        void onAlertsLoaded(ArrayList<EventAlert> eventAlertList, ArrayList<WDTCustomAlert> alertsList);
    }

    /**
     * Receives shapes and markers keyed by their options objects, each mapped to the alert it came
     * from, plus both parsed lists.
     */
    public interface AlertMapsCallback {
        void onAlertMapsLoaded(HashMap<PolygonOptions, EventAlert> alertShapeList, HashMap<MarkerOptions, EventAlert> alertMarkerList, ArrayList<EventAlert> eventalerts, ArrayList<WDTCustomAlert> alertsList);
    }
}
