/*
 * Base record for a located item: dates, source, coordinates and accuracy, summary text, a map of
 * named entries, a condition code, headline, tagline, metadata, raw JSON and an extent. reset sets
 * the empty state used by the default constructor: a new Metadata and entry map, and null or
 * default values for the rest. The copy constructor, which clone builds on, creates new Extent,
 * Metadata and map objects and shares the remaining references. Subclasses such as MediaItem
 * override isValid and read entries through getEntryField.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.LocationCodes;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PlaceData {

    protected WDTDate startDate;
    protected WDTDate endDate;

    protected String source;

    protected GeoPoint coordinates;
    protected double accuracy;
    protected String summary;
    protected Map<String, EntryValue> entries;
    protected int conditionCode;
    protected String headline;
    protected String tagline;
    protected Metadata metadata;
    protected String rawJson;
    protected Extent extent;

    public PlaceData() {
        reset();
    }

    public PlaceData(PlaceData source) {
        // GeoPoint and WDTDate objects are shared by reference with the source, not duplicated.
        this.coordinates = source.coordinates;
        this.accuracy = source.accuracy;
        this.conditionCode = source.conditionCode;
        this.summary = source.summary;
        this.tagline = source.tagline;
        this.startDate = source.startDate;
        this.endDate = source.endDate;
        this.headline = source.headline;
        this.rawJson = source.rawJson;
        this.source = source.source;

        if (source.extent != null) {
            this.extent = new Extent(source.extent);
        }

        if (source.metadata != null) {
            this.metadata = new Metadata(source.metadata);
        }

        if (source.entries != null) {
            // Only the map is new; the EntryValue objects inside it are the same instances.
            // Editing an entry's fields therefore shows in both copies, while adding or removing
            // keys affects only one.
            this.entries = new HashMap<>(source.entries);
        }
    }

    @Override
    public Object clone() {
        PlaceData o = new PlaceData(this);
        return o;
    }

    public void reset() {
        coordinates = null;
        // Unknown accuracy is marked with MISSING_VALUE, while unknown coordinates are marked with
        // null.
        accuracy = LocationCodes.MISSING_VALUE;
        conditionCode = 0;
        summary = null;
        tagline = null;

        startDate = null;
        endDate = null;

        headline = null;
        rawJson = null;

        extent = null;

        // A new Metadata and map mean getMetadata and getEntryField do not meet null right after
        // reset.
        metadata = new Metadata();
        entries = new HashMap<>();
    }

    public boolean isValid() {
        return true;
    }

    public boolean hasCoordinates() {
        // A point on the equator or the prime meridian, for example (0.0, 51.5), counts as having
        // no coordinates.
        return coordinates != null && coordinates.latitude != 0.0 && coordinates.longitude != 0.0;
    }

    public String getEntryField(String field) {
        String result = null;

        // Null or empty field names and unknown keys return null. A known entry returns its value
        // text, which may itself be null.
        if (!StringUtils.isEmptyOrNull(field)) {
            EntryValue value = entries.get(field);
            if (value != null) {
                result = value.value;
            }
        }

        return result;
    }

    public Map<String, EntryValue> getEntries() {
        return entries;
    }

    public void setConditionCode(int conditionCode) {
        this.conditionCode = conditionCode;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public GeoPoint getCoordinates() {
        return coordinates;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setCoordinates(double latitude, double longitude) {

        // Zero in either value leaves the existing coordinates unchanged rather than clearing
        // them. setCoordinatesAndAccuracy tests MISSING_VALUE instead of zero.
        if (latitude != 0.0 && longitude != 0.0) {
            this.coordinates = new GeoPoint(latitude, longitude);
        }
    }

    public void setCoordinatesAndAccuracy(double latitude, double longitude, double accuracy) {
        // Accuracy is stored even when the coordinates are missing and therefore not set.
        this.accuracy = accuracy;
        if (latitude != LocationCodes.MISSING_VALUE && longitude != LocationCodes.MISSING_VALUE) {
            this.coordinates = new GeoPoint(latitude, longitude);
        }
    }

    public WDTDate getStartDate() {
        return startDate;
    }

    public void setStartDate(WDTDate startDate) {
        this.startDate = startDate;
    }

    public String getTagline() {
        return tagline;
    }

    public void setEndDate(WDTDate endDate) {
        this.endDate = endDate;
    }

    public JsonObject getJsonObject() {
        // rawJson is parsed again on every call; without raw JSON the result is null.
        return this.rawJson == null ? null : JsonUtils.parseJsonObject(this.rawJson);
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setExtent(Extent extent) {
        this.extent = extent;
    }
}
