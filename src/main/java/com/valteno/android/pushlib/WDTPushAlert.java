package com.valteno.android.pushlib;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.valteno.android.utils.JsonUtils;

/**
 * One push alert, as sent in the message's "payload": a JSON object with the keys type,
 * description, sound, locationCode, zoneCode, alertId, uid, category and viewable.
 * toString gives back the same JSON, so parse(alert.toString()) rebuilds the alert.
 */
public class WDTPushAlert implements Parcelable {

    public enum Type {
        CUSTOM, LIGHTNING, WWA, MEDIA
    }

    private final JsonObject json;

    private WDTPushAlert(JsonObject json) {
        this.json = json;
    }

    /** Null when the text is not a JSON object or its type is unknown. */
    public static WDTPushAlert parse(String payload) {
        JsonObject json = JsonUtils.parseJsonObject(payload);
        if (json == null || toType(JsonUtils.getString(json, "type")) == null) {
            return null;
        }
        return new WDTPushAlert(json);
    }

    private static Type toType(String name) {
        for (Type type : Type.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public Type getType() {
        return toType(JsonUtils.getString(json, "type"));
    }

    public String getDescription() {
        return JsonUtils.getString(json, "description");
    }

    public String getSound() {
        return JsonUtils.getString(json, "sound");
    }

    public String getLocationCode() {
        return JsonUtils.getString(json, "locationCode");
    }

    public String getZoneCode() {
        return JsonUtils.getString(json, "zoneCode");
    }

    public String getAlertId() {
        return JsonUtils.getString(json, "alertId");
    }

    public String getUid() {
        return JsonUtils.getString(json, "uid");
    }

    public String getCategory() {
        return JsonUtils.getString(json, "category");
    }

    public boolean isMediaAlert() {
        return getType() == Type.MEDIA;
    }

    /** A media alert, or one whose payload says it can be viewed without a location. */
    public boolean isViewable() {
        return isMediaAlert() || JsonUtils.getBoolean(json, "viewable");
    }

    @Override
    public String toString() {
        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(toString());
    }

    public static final Creator<WDTPushAlert> CREATOR = new Creator<WDTPushAlert>() {
        @Override
        public WDTPushAlert createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        @Override
        public WDTPushAlert[] newArray(int size) {
            return new WDTPushAlert[size];
        }
    };
}
