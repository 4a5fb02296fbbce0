package com.valteno.android.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;

import java.io.Serializable;
import java.util.Observable;

import unnamed.GeoPoint;
import unnamed.Locatable;

/**
 * A saved place, an asset's place or the device's current location, with its feeds.
 * Observers receive a LocationUpdateType when one of the feeds changes.
 */
public class WDTLocation extends Observable implements Parcelable, Serializable, Locatable {

    public enum LocationUpdateType {
        MEGAFEED, ALERT, CUSTOM_ALERTS, HEAVY_RAIN, TROPICAL_THREAT, LIGHTNING
    }

    private String id;
    private String name;
    private String assetId;
    private String tileName;
    private String zipCode;
    private GeoPoint point;
    private boolean currentLocation;

    public WDTLocation(JsonObject json) {
        this.name = JsonUtils.getString(json, "name");
        this.id = JsonUtils.getString(json, "id");
        this.assetId = JsonUtils.getString(json, "assetId");
        this.tileName = JsonUtils.getString(json, "tileName");
        this.zipCode = JsonUtils.getString(json, "zip");
        if (json.has("latitude") && json.has("longitude")) {
            this.point = new GeoPoint(JsonUtils.getDouble(json, "latitude"), JsonUtils.getDouble(json, "longitude"));
        }
    }

    public WDTLocation(String name, GeoPoint point) {
        this.name = name;
        this.point = point;
    }

    public WDTLocation(String name, Location location) {
        this(name, new GeoPoint(location.getLatitude(), location.getLongitude()));
    }

    public WDTLocation(WDTLocation other) {
        this.id = other.id;
        this.name = other.name;
        this.assetId = other.assetId;
        this.tileName = other.tileName;
        this.zipCode = other.zipCode;
        this.point = other.point;
        this.currentLocation = other.currentLocation;
    }

    public static boolean isValid(WDTLocation location) {
        return location != null && location.point != null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getSubtitle() {
        return StringUtils.hasText(assetId) ? zipCode : null;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getTileName() {
        if (StringUtils.hasText(tileName) && !currentLocation) {
            return tileName;
        }
        return point != null ? LocationCodes.encodeLatLng(point) : tileName;
    }

    public String getKey() {
        return StringUtils.hasText(tileName) ? tileName : LocationCodes.encodeCoordinates(getLatitude(), getLongitude());
    }

    public String getLocationCode() {
        return point != null ? LocationCodes.encodeLatLng(point) : tileName;
    }

    public String getZoneCode() {
        return getTileName();
    }

    public double getLatitude() {
        return point != null ? point.latitude : LocationCodes.MISSING_VALUE;
    }

    public double getLongitude() {
        return point != null ? point.longitude : LocationCodes.MISSING_VALUE;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public GeoPoint getCoordinate() {
        return point;
    }

    @Override
    public GeoPoint getLocation() {
        return point;
    }

    public void markAsCurrentLocation() {
        currentLocation = true;
    }

    public boolean isCurrentLocation() {
        return currentLocation;
    }

    public boolean allowsSocialReports() {
        return !StringUtils.hasText(assetId);
    }

    /** Tells the observers that one of the feeds changed. */
    protected void notifyUpdate(LocationUpdateType type) {
        setChanged();
        notifyObservers(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(assetId);
        out.writeString(tileName);
        out.writeString(zipCode);
        out.writeInt(point != null ? 1 : 0);
        if (point != null) {
            out.writeDouble(point.latitude);
            out.writeDouble(point.longitude);
        }
        out.writeInt(currentLocation ? 1 : 0);
    }

    private WDTLocation(Parcel in) {
        id = in.readString();
        name = in.readString();
        assetId = in.readString();
        tileName = in.readString();
        zipCode = in.readString();
        if (in.readInt() == 1) {
            point = new GeoPoint(in.readDouble(), in.readDouble());
        }
        currentLocation = in.readInt() == 1;
    }

    public static final Creator<WDTLocation> CREATOR = new Creator<WDTLocation>() {
        @Override
        public WDTLocation createFromParcel(Parcel in) {
            return new WDTLocation(in);
        }

        @Override
        public WDTLocation[] newArray(int size) {
            return new WDTLocation[size];
        }
    };
}
