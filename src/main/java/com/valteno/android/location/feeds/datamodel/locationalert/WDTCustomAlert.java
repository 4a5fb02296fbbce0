/*
 * Wraps one custom alert event's JSON and reads its fields on demand, mostly from the nested
 * "eventData" object. Two fields live outside the JSON: an id that callers may replace and the id
 * of the location it was matched to; both take part in equality and parcelling. getBoundingBox
 * turns the event's polygons into a southwest–northeast box.
 */
package com.valteno.android.location.feeds.datamodel.locationalert;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.JsonUtils;

import java.util.ArrayList;

import unnamed.EventAlert;
import unnamed.GeoPoint;
import unnamed.Segment;

/**
 * A custom (polygon) alert event from the alerts server: "id", "expireTime",
 * "alertType" {"type": the event key such as WDT_HEAVY_RAIN}, "eventData" {"type", "display_name",
 * "subject", "text", "radarId", "audioUrl"} and its "eventGeometry".
 */
public class WDTCustomAlert implements Parcelable {

    private final JsonObject json;
    /**
     * Starts as the JSON "id" but can be replaced with setId; getAlertId still reads the JSON
     * value.
     */
    private String id;
    /**
     * Not part of the JSON; set by the caller and kept through parcelling.
     */
    private String alertableLocationId;

    public WDTCustomAlert(JsonObject json) {
        this.json = json;
        this.id = JsonUtils.getString(json, "id");
    }

    private JsonObject eventData() {
        return JsonUtils.getJsonObject(json, "eventData");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The event's own id, the one its map polygons carry. */
    public String getAlertId() {
        return JsonUtils.getString(json, "id");
    }

    public String getAlertableLocationId() {
        return alertableLocationId;
    }

    public void setAlertableLocationId(String alertableLocationId) {
        this.alertableLocationId = alertableLocationId;
    }

    public String getEventKey() {
        // A missing "alertType" object is passed on to getString as it is.
        return JsonUtils.getString(JsonUtils.getJsonObject(json, "alertType"), "type");
    }

    public String getEventType() {
        return JsonUtils.getString(eventData(), "type");
    }

    public String getTitle() {
        // Falls back to "subject" when "display_name" is absent.
        String title = JsonUtils.getString(eventData(), "display_name");
        return title != null ? title : JsonUtils.getString(eventData(), "subject");
    }

    public String getDescription() {
        return JsonUtils.getString(eventData(), "text");
    }

    public WDTDate getExpiration() {
        return WDTDate.parseUtc(JsonUtils.getString(json, "expireTime"));
    }

    public String getRadarId() {
        return JsonUtils.getString(eventData(), "radarId");
    }

    public String getAudioUrl() {
        return JsonUtils.getString(eventData(), "audioUrl");
    }

    /** The box around the event's polygons (southwest to northeast), or null without a geometry. */
    public Segment getBoundingBox() {
        ArrayList<ArrayList<LatLng>> polygons;
        try {
            // Any exception while reading the geometry, for example a missing "eventGeometry",
            // gives null instead of a box.
            polygons = new EventAlert(json).getPolygons();
        } catch (Exception e) {
            return null;
        }
        // Extremes start inverted so the first point sets all four; for points (30, -90) and (32,
        // -88) the box becomes south 30, west -90, north 32, east -88.
        double south = 90, north = -90, west = 180, east = -180;
        boolean any = false;
        for (ArrayList<LatLng> ring : polygons) {
            for (LatLng point : ring) {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
                any = true;
            }
        }
        // Polygons with no points at all also give null.
        return any ? new Segment(new GeoPoint(south, west), new GeoPoint(north, east)) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WDTCustomAlert)) {
            return false;
        }
        WDTCustomAlert other = (WDTCustomAlert) o;
        // Both the JSON and the two outside ids must match.
        return json.equals(other.json) && eq(id, other.id) && eq(alertableLocationId, other.alertableLocationId);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Leaves out alertableLocationId; equal alerts still hash alike because equality also
        // requires the same JSON and id.
        return json.hashCode() * 31 + (id != null ? id.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match createFromParcel: JSON text, then id, then location id.
        out.writeString(json.toString());
        out.writeString(id);
        out.writeString(alertableLocationId);
    }

    public static final Creator<WDTCustomAlert> CREATOR = new Creator<WDTCustomAlert>() {
        @Override
        public WDTCustomAlert createFromParcel(Parcel in) {
            WDTCustomAlert alert = new WDTCustomAlert(JsonUtils.parseJsonObject(in.readString()));
            // Overwrites the id the constructor read from the JSON, because setId may have changed
            // it before parcelling.
            alert.id = in.readString();
            alert.alertableLocationId = in.readString();
            return alert;
        }

        @Override
        public WDTCustomAlert[] newArray(int size) {
            return new WDTCustomAlert[size];
        }
    };
}
