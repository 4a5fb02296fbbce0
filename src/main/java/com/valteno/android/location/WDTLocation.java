/*
 * Holds a place's identity (id, name, asset, tile name, zip, point) and lazily builds four feeds
 * for its point. Each feed is created on first request and gets an observer from forward(), so a
 * change in any feed reaches this object's own observers tagged with that feed's
 * LocationUpdateType. Without a point no feed is ever made and the feed getters return null. Only
 * the identity fields travel through a Parcel; the feeds are rebuilt on demand after unparcelling
 * or copying.
 */
package com.valteno.android.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;

import com.valteno.android.location.feeds.datamodel.locationalert.WDTAlert;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import unnamed.AlertFeed;
import unnamed.CurrentConditions;
import unnamed.DataLoader;
import unnamed.GeoPoint;
import unnamed.LightningFeed;
import unnamed.Locatable;
import unnamed.WeatherAlerts;
import unnamed.WeatherReport;

/**
 * A saved place, an asset's place or the device's current location, with its feeds.
 * Observers receive a LocationUpdateType when one of the feeds changes.
 */
public class WDTLocation extends Observable implements Parcelable, Serializable, Locatable {

    /**
     * Sent as the data argument of notifyObservers, so an observer can tell which feed changed.
     */
    public enum LocationUpdateType {
        MEGAFEED, ALERT, CUSTOM_ALERTS, HEAVY_RAIN, TROPICAL_THREAT, LIGHTNING
    }

    private String id;
    private String name;
    private String assetId;
    private String tileName;
    private String zipCode;
    private GeoPoint point;
    /**
     * When set, getTileName ignores the stored tile name and derives one from the point instead.
     */
    private boolean currentLocation;

    /** The spoken forecast of the location's weather report. */
    public static class AudioForecast {
        private final WeatherReport report;
        private final GeoPoint point;

        /**
         * The point is used only for the audio address; the text comes from the report.
         */
        AudioForecast(WeatherReport report, GeoPoint point) {
            this.report = report;
            this.point = point;
        }

        public String getText() {
            return report.loadBundled();
        }

        /** The forecast read aloud, once the report has loaded. */
        public String getAudioUrl() {
            // Stays null until the report's text is known; %.2f rounds the coordinates to two
            // places (40.7128 becomes 40.71), and Locale.US keeps a dot as the decimal sign.
            return getText() == null ? null : String.format(Locale.US,
                    "https://api.weather.example/feeds/mobile/audio.php?LAT=%.2f&LON=%.2f", point.latitude, point.longitude);
        }
    }

    // The feeds are made when first asked for and are neither parcelled nor serialized.
    private transient WeatherReport megafeed;
    private transient AlertFeed alertFeed;
    private transient WeatherAlerts customAlertFeed;
    private transient LightningFeed lightningFeed;

    /**
     * Absent keys leave fields null; if the JSON gives neither coordinates nor a decodable tile
     * name, point stays null, isValid returns false and every feed getter returns null.
     */
    public WDTLocation(JsonObject json) {
        this.name = JsonUtils.getString(json, "name");
        this.id = JsonUtils.getString(json, "id");
        this.assetId = JsonUtils.getString(json, "assetId");
        this.tileName = JsonUtils.getString(json, "tileName");
        this.zipCode = JsonUtils.getString(json, "zip");
        // Both keys must be present; explicit coordinates win over the tile name.
        if (json.has("latitude") && json.has("longitude")) {
            this.point = new GeoPoint(JsonUtils.getDouble(json, "latitude"), JsonUtils.getDouble(json, "longitude"));
        } else if (tileName != null && LocationCodes.decodeLatitude(tileName) != LocationCodes.MISSING_VALUE) {
            // A location given by its tile only lies at the tile's centre.
            this.point = new GeoPoint(LocationCodes.decodeLatitude(tileName), LocationCodes.decodeLongitude(tileName));
        }
    }

    public WDTLocation(String name, GeoPoint point) {
        this.name = name;
        this.point = point;
    }

    public WDTLocation(String name, Location location) {
        this(name, new GeoPoint(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Copies identity fields only: the copy starts with no feeds and, being a new Observable, no
     * observers, and it shares the same GeoPoint instance.
     */
    public WDTLocation(WDTLocation other) {
        this.id = other.id;
        this.name = other.name;
        this.assetId = other.assetId;
        this.tileName = other.tileName;
        this.zipCode = other.zipCode;
        this.point = other.point;
        this.currentLocation = other.currentLocation;
    }

    /**
     * A location without a point cannot build feeds, so it is treated as invalid.
     */
    public static boolean isValid(WDTLocation location) {
        return location != null && location.point != null;
    }

    public String getId() {
        return id;
    }

    /**
     * An existing custom alert feed is updated so it keeps matching this id; a feed made later
     * takes the id in getCustomAlertFeed.
     */
    public void setId(String id) {
        this.id = id;
        if (customAlertFeed != null) {
            customAlertFeed.setLocationId(id);
        }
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

    /**
     * Only asset locations show their zip as a subtitle.
     */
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
        // A stored tile name is used only for a fixed place; for the device's location it is
        // computed from the current point, falling back to the stored name when there is no point.
        if (StringUtils.hasText(tileName) && !currentLocation) {
            return tileName;
        }
        return point != null ? LocationCodes.encodeLatLng(point) : tileName;
    }

    public String getKey() {
        // Unlike getTileName, the stored tile name wins even for the current location; without a
        // point both coordinates are MISSING_VALUE.
        return StringUtils.hasText(tileName) ? tileName : LocationCodes.encodeCoordinates(getLatitude(), getLongitude());
    }

    public String getLocationCode() {
        return point != null ? LocationCodes.encodeLatLng(point) : tileName;
    }

    public String getZoneCode() {
        return getTileName();
    }

    public double getLatitude() {
        // MISSING_VALUE stands in for the coordinate when no point is known.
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
        // The feeds belong to the old point: they are made again for the new one.
        megafeed = null;
        alertFeed = null;
        customAlertFeed = null;
        lightningFeed = null;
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
        // Observable.notifyObservers does nothing unless setChanged was called first; it clears
        // the flag again after notifying.
        setChanged();
        notifyObservers(type);
    }

    /**
     * Each feed gets its own forwarder, which turns any notification from that feed into one from
     * this location with the fixed type, dropping the feed's data argument.
     */
    private Observer forward(final LocationUpdateType type) {
        return new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                notifyUpdate(type);
            }
        };
    }

    public WeatherReport getMegafeed() {
        // Built only once and only when a point exists; after setPoint clears the field, the next
        // call builds a feed for the new point.
        if (megafeed == null && point != null) {
            megafeed = new WeatherReport(point);
            megafeed.addObserver(forward(LocationUpdateType.MEGAFEED));
        }
        return megafeed;
    }

    public WeatherReport getWeather() {
        return getMegafeed();
    }

    public WeatherReport getWeatherReport() {
        return getMegafeed();
    }

    public AudioForecast getAudioForecast() {
        WeatherReport report = getMegafeed();
        // Null when there is no point, because no report can be built.
        return report != null ? new AudioForecast(report, point) : null;
    }

    public AlertFeed getAlertFeed() {
        if (alertFeed == null && point != null) {
            // The tile name is taken when the feed is built; later tile name changes do not reach
            // an existing feed.
            alertFeed = new AlertFeed(point, getTileName());
            alertFeed.addObserver(forward(LocationUpdateType.ALERT));
        }
        return alertFeed;
    }

    public List<WDTAlert> getAlerts() {
        AlertFeed feed = getAlertFeed();
        return feed != null ? feed.getAlerts() : null;
    }

    public WeatherAlerts getCustomAlertFeed() {
        if (customAlertFeed == null && point != null) {
            customAlertFeed = new WeatherAlerts(point);
            // The id is passed on at creation, and setId keeps it current afterwards.
            customAlertFeed.setLocationId(id);
            customAlertFeed.addObserver(forward(LocationUpdateType.CUSTOM_ALERTS));
        }
        return customAlertFeed;
    }

    public WeatherAlerts getWeatherAlerts() {
        return getCustomAlertFeed();
    }

    public LightningFeed getLightningFeed() {
        if (lightningFeed == null && point != null) {
            lightningFeed = new LightningFeed(point);
            lightningFeed.addObserver(forward(LocationUpdateType.LIGHTNING));
        }
        return lightningFeed;
    }

    public Number getTemperature() {
        WeatherReport report = getMegafeed();
        CurrentConditions conditions = report != null ? report.getCurrentConditions() : null;
        // Null when there is no point or the report has no current conditions yet.
        return conditions != null ? conditions.getTemperature() : null;
    }

    public void refreshMegafeed() {
        // Calling the getter first makes sure the feed exists, so the field is non-null on the
        // next line.
        if (getMegafeed() != null) {
            // true forces a fetch; loadFeeds passes false to fetch only when data is missing or
            // old.
            megafeed.refresh(true);
        }
    }

    public void refreshAlerts() {
        if (getAlertFeed() != null) {
            alertFeed.refresh(true);
        }
    }

    public void refreshCustomAlerts() {
        if (getCustomAlertFeed() != null) {
            customAlertFeed.refresh(true);
        }
    }

    public void refreshLightning() {
        if (getLightningFeed() != null) {
            lightningFeed.refresh(true);
        }
    }

    /** Fetches every feed again. */
    public void refresh() {
        refreshMegafeed();
        refreshAlerts();
        refreshCustomAlerts();
        refreshLightning();
    }

    /** Fetches the feeds whose data is missing or old. */
    public void loadFeeds() {
        // All four getters build their feed under the same condition (a point exists), so a
        // non-null megafeed means the other three getters return non-null feeds as well.
        if (getMegafeed() != null) {
            megafeed.refresh(false);
            getAlertFeed().refresh(false);
            getCustomAlertFeed().refresh(false);
            getLightningFeed().refresh(false);
        }
    }

    /** Expires the feeds: loads in flight are dropped, so that the next refresh fetches anew. */
    public void invalidate() {
        // Only feeds that already exist are cancelled; none are created here.
        for (DataLoader feed : new DataLoader[] { megafeed, alertFeed, customAlertFeed, lightningFeed }) {
            if (feed != null) {
                feed.cancel();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the reading order in the Parcel constructor exactly.
        out.writeString(id);
        out.writeString(name);
        out.writeString(assetId);
        out.writeString(tileName);
        out.writeString(zipCode);
        // A flag tells the reader whether the two coordinates follow.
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
        // Coordinates are read only when the flag is 1, mirroring writeToParcel.
        if (in.readInt() == 1) {
            point = new GeoPoint(in.readDouble(), in.readDouble());
        }
        currentLocation = in.readInt() == 1;
    }

    /**
     * Required by Parcelable to rebuild locations from a Parcel.
     */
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
