/*
 * Turns a media item into a map cluster item for a weather report: its position comes from the
 * item's coordinates, and its display fields are read once, at construction, from the item's JSON.
 * Title and snippet always return null.
 */
package com.valteno.android.whitelabel.fragments.map.controllers;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.JsonUtils;

import com.google.gson.JsonObject;
import com.google.maps.android.clustering.ClusterItem;
import unnamed.MapUtils;
import unnamed.MediaItem;

public class WeatherMapItem extends MediaItem implements ClusterItem {

    private String caption;
    private String locationName;
    private String sourceName;
    private String conditionName;
    private String temperature;
    private String thumbnailUrl;
    private int iconResId;

    /**
     * An item is fresh only if it has coordinates and its start date is less than one day from
     * now, as measured by differenceMillis.
     */
    public static boolean isFresh(MediaItem item) {
        WDTDate now = WDTDate.now();
        boolean hasCoordinate = item.getCoordinates() != null;
        boolean isRecent = now.differenceMillis(item.getStartDate()) < WDTDate.MILLIS_PER_DAY;

        return hasCoordinate && isRecent;
    }

    public WeatherMapItem(MediaItem mediaItem) {
        super(mediaItem);

        JsonObject json = mediaItem.getJsonObject();
        // Without JSON, temperature stays null and iconResId stays 0; only the source name and
        // thumbnail are filled in.
        if (json != null) {
            locationName = JsonUtils.getString(json, "locationName");
            conditionName = JsonUtils.getString(json, "conditionName");
            temperature = JsonUtils.getString(json, "temperature");
            caption = JsonUtils.getString(json, "caption");

            String conditionIconName = JsonUtils.getString(json, "conditionIconName");
            if (conditionIconName == null) {
                conditionIconName = "clear_day";
            }
            // A missing icon name falls back to clear_day; a name of rain, for example, is looked
            // up as the drawable wxcond_flat_rain.
            String iconName = String.format("wxcond_flat_%s", conditionIconName);
            iconResId = AppResources.getResourceId(iconName, "drawable");

            // A missing temperature becomes an empty string; otherwise a degree sign is appended,
            // so "72" becomes "72°".
            if (temperature == null) {
                temperature ="";
            } else {
                temperature += '\u00B0';
            }
        }
        sourceName = mediaItem.getMetadata().getAuthorName();
        thumbnailUrl = mediaItem.getEntryField("thumbnail");
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public LatLng getPosition() {
        return MapUtils.toLatLng(coordinates);
    }

    public String getTemperature() {
        return temperature;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
