/*
 * A mutable storm report built through setters and shown as a clustered map marker. getPosition,
 * getTitle and getSnippet feed the cluster item, and getMarkerIcon draws a dot whose colour is
 * chosen from the event text. Equality compares id, location, event, time, location name and
 * magnitude, while the hash uses a subset of those fields.
 */
package com.valteno.android.location.maps.stormreport;

import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.ImageUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Locale;
import java.util.Objects;

import unnamed.GeoPoint;

/**
 * A local storm report: what was seen ("EVENT", e.g. HAIL or TORNADO), where and when, by whom.
 */
public class StormReport implements ClusterItem {

    private int id;
    private GeoPoint location;
    /**
     * Compared by its milliseconds in equals, not by WDTDate equality.
     */
    private WDTDate date;
    private String site, event, locationName, county, state, units, source, comments;
    private double magnitude;
    private boolean measEst;

    public void setId(int id) { this.id = id; }
    public void setLocation(GeoPoint location) { this.location = location; }
    public void setDate(WDTDate date) { this.date = date; }
    public void setSite(String site) { this.site = site; }
    public void setEvent(String event) { this.event = event; }
    public void setLocationName(String locationName) { this.locationName = locationName; }
    public void setCounty(String county) { this.county = county; }
    public void setState(String state) { this.state = state; }
    public void setUnits(String units) { this.units = units; }
    public void setSource(String source) { this.source = source; }
    public void setComments(String comments) { this.comments = comments; }
    public void setMagnitude(double magnitude) { this.magnitude = magnitude; }
    public void setMeasEst(boolean measEst) { this.measEst = measEst; }

    public WDTDate getDate() {
        return date;
    }

    /** The event, with its magnitude when it has one: "HAIL 1.75 INCH". */
    @Override
    public String getTitle() {
        // A missing event falls back to a fixed label.
        String title = event != null ? event : "Storm report";
        // A zero magnitude means there is none, so only the label is shown. Otherwise %s prints
        // the double, so 1.75 with units INCH gives "HAIL 1.75 INCH" and a whole 1 prints as
        // "1.0". Missing units leave a trailing space, which trim removes.
        return magnitude != 0 ? String.format(Locale.US, "%s %s %s", title, magnitude, units != null ? units : "").trim() : title;
    }

    @Override
    public String getSnippet() {
        // Null without a location name; the state is appended only when set, as in "NORMAN, OK".
        return locationName != null ? locationName + (state != null ? ", " + state : "") : null;
    }

    @Override
    public LatLng getPosition() {
        // location must have been set before the report is placed on the map.
        return new LatLng(location.latitude, location.longitude);
    }

    /** A dot in the colour of the kind of event. */
    public BitmapDescriptor getMarkerIcon() {
        int color;
        // Upper-cased with Locale.US so that matching doesn't depend on the device locale; a null
        // event matches nothing and ends up grey.
        String kind = event != null ? event.toUpperCase(Locale.US) : "";
        // The order of the tests decides mixed events: tornado or funnel, then hail, then wind,
        // then flood or rain, so "TORNADO HAIL" is red.
        if (kind.contains("TORNADO") || kind.contains("FUNNEL")) {
            color = Color.RED;
        } else if (kind.contains("HAIL")) {
            color = Color.rgb(0x00, 0x96, 0xFF);
        } else if (kind.contains("WIND") || kind.contains("TSTM")) {
            color = Color.rgb(0xFF, 0xA0, 0x00);
        } else if (kind.contains("FLOOD") || kind.contains("RAIN")) {
            color = Color.rgb(0x00, 0xA0, 0x40);
        } else {
            color = Color.GRAY;
        }
        // Draws a 32 by 32 bitmap with a filled circle of radius 14 at its centre, leaving 16 - 14
        // = 2 pixels of margin for the anti-aliased edge.
        Bitmap bitmap = ImageUtils.createBitmap(32, 32);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(16, 16, 14, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StormReport)) {
            return false;
        }
        StormReport r = (StormReport) o;
        // Dates are compared by milliseconds, and two null dates match; magnitude uses exact
        // double equality.
        return id == r.id && Objects.equals(location, r.location) && Objects.equals(event, r.event)
                && Objects.equals(date != null ? date.getMillis() : null, r.date != null ? r.date.getMillis() : null)
                && Objects.equals(locationName, r.locationName) && magnitude == r.magnitude;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal reports share a hash.
        return Objects.hash(id, location, event, locationName);
    }
}
