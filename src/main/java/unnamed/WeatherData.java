/*
 * Holds the weather conditions shown on a postcard and reported with a share: temperature,
 * condition name and icon, caption, place name, location and media source. It converts to and from
 * Gson JsonObject; toParams, which toString also uses, writes only the five display fields.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.JsonUtils;

public class WeatherData {

    private GeoPoint location;
    /**
     * Stays null until it is set; callers that read it as an int need a value first.
     */
    private Integer temperature;
    private String conditionName;
    private String conditionIconName;
    private String caption = "";
    private String locationName;

    // do not include in json
    private String sourceName;
    private String sourceId;
    private String mediaSource;

    public WeatherData() {

    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Number temperature) {
        // Truncates to a whole number, so 72.9 is stored as 72.
        this.temperature = temperature.intValue();
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public String getConditionIconName() {
        return conditionIconName;
    }

    public int getConditionIconResId() {
        // Looks up a drawable by name; a null name gives 0, and PostcardRenderer2 then skips the
        // icon.
        return conditionIconName == null ? 0 : AppResources.getResourceId(conditionIconName, "drawable");
    }

    public void setConditionIconName(String conditionIconName) {
        this.conditionIconName = conditionIconName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint geoPoint) {
        this.location = geoPoint;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public String toString() {
        return toParams().toString();
    }

    /**
     * Location, source and media source are not written, so this output has no "lat" or "lon" for
     * the JSON constructor to read back.
     */
    public JsonObject toParams() {
        JsonObject json = new JsonObject();

        DateTimeUtils.currentSeconds();

        json.addProperty("temperature", temperature);
        json.addProperty("conditionName", conditionName);
        json.addProperty("conditionIconName", conditionIconName);
        json.addProperty("caption", caption);
        json.addProperty("locationName", locationName);

        return json;
    }

    /**
     * Reads the location from "lat" and "lon", and the rest from the keys that toParams writes.
     * The caption comes from the JSON, replacing the empty-string default used by the no-argument
     * constructor.
     */
    public WeatherData(JsonObject json) {

        double latitude = JsonUtils.getDouble(json, "lat");
        double longitude = JsonUtils.getDouble(json, "lon");
        this.location = new GeoPoint(latitude, longitude);

        this.temperature = JsonUtils.getInteger(json, "temperature");
        this.conditionName = JsonUtils.getString(json, "conditionName");
        this.conditionIconName = JsonUtils.getString(json, "conditionIconName");
        this.caption = JsonUtils.getString(json, "caption");
        this.locationName = JsonUtils.getString(json, "locationName");
    }

}
