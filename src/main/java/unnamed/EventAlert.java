/*
 * Parses one event object into alert fields and polygon rings. Required sections are checked in
 * order, and the first one missing or of the wrong type throws an Exception with a message, which
 * parseAlerts logs before dropping the event. The geometry must be a FeatureCollection whose first
 * feature is a Polygon, and its [longitude, latitude] rings are turned into LatLng lists. Equality
 * and hash use only the id, expiry, start time and event type.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.JsonUtils;

import java.util.ArrayList;

public class EventAlert {
    private WDTDate expireDate;
    private WDTDate startDate;
    private WDTDate createdDate;
    private String alertId;
    private String owner;
    private String ownerId;
    private String alertOwner;
    private String alertOwnerId;
    private String alertType;
    private String alertTypeId;
    private String description;
    private String eventType;
    private String text;
    private String subject;
    private String displayName;
    private String color;
    private boolean hidden;
    private ArrayList<ArrayList<LatLng>> polygons; //first ring is outer, rest are rings are holes
    /**
     * Stays null when the bounding box cannot be built.
     */
    private BoundingBox mbr;

    public EventAlert(JsonObject json) throws Exception {
        createdDate = WDTDate.parseUtc(JsonUtils.getString(json, "created"));
        expireDate = WDTDate.parseUtc(JsonUtils.getString(json, "expireTime"));
        startDate = WDTDate.parseUtc(JsonUtils.getString(json, "startTime"));
        alertId = JsonUtils.getString(json, "id");

        JsonObject alertTypeEntity = JsonUtils.getJsonObject(json, "alertType");
        if (alertTypeEntity == null) {
            throw new Exception("alert type not set");
        }
        alertType = JsonUtils.getString(alertTypeEntity, "type");
        alertTypeId = JsonUtils.getString(alertTypeEntity, "id");
        description = JsonUtils.getString(alertTypeEntity, "description");
        JsonObject alertTypeOwner = JsonUtils.getJsonObject(alertTypeEntity, "owner");
        if (alertTypeOwner == null) {
            throw new Exception("owner not set");
        }
        alertOwner = JsonUtils.getString(alertTypeOwner, "owner");
        alertOwnerId = JsonUtils.getString(alertTypeOwner, "id");

        JsonObject ownerEntity = JsonUtils.getJsonObject(json, "owner");
        if (ownerEntity == null) {
            throw new Exception("owner not set");
        }
        owner = JsonUtils.getString(ownerEntity, "owner");
        ownerId = JsonUtils.getString(ownerEntity, "id");

        JsonObject eventData = JsonUtils.getJsonObject(json, "eventData");
        if (eventData == null) {
            throw new Exception("event data not set");
        }
        displayName = JsonUtils.getString(eventData, "display_name");
        text = JsonUtils.getString(eventData, "text");
        eventType = JsonUtils.getString(eventData, "type");
        subject = JsonUtils.getString(eventData, "subject");
        color = JsonUtils.getString(eventData, "color");
        hidden = JsonUtils.getBoolean(eventData, "hidden");

        JsonObject geometry = JsonUtils.getJsonObject(json, "eventGeometry");
        if (geometry == null) {
            throw new Exception("event geometry not set");
        }
        String geometryType = JsonUtils.getString(geometry, "geometryType");
        if (geometryType == null) {
            throw new Exception("geomoetry type not set");
        }
        // CIRCLE passes this check, but it must still carry a Polygon feature further down.
        if (!geometryType.equals("POLYGON") && !geometryType.equals("CIRCLE")) {
            throw new Exception("unsupported geometry type");
        }
        JsonObject geoJsonEntity = JsonUtils.getJsonObject(geometry, "geoJSON");
        if (geoJsonEntity == null) {
            throw new Exception("event geometry not set");
        }
        String geoJsonType = JsonUtils.getString(geoJsonEntity, "type");
        if (geoJsonType == null) {
            throw new Exception("geojson type not set");
        }
        if (!geoJsonType.equals("FeatureCollection")) {
            throw new Exception("geojson type is not consistent"); //JSON can be "type": "FeatureCollection"
        }
        JsonArray geoJsonFeaturesArr = JsonUtils.getJsonArray(geoJsonEntity, "features");
        if (geoJsonFeaturesArr == null) {
            throw new Exception("features array not set");
        }
        // Only the first feature is read.
        JsonObject geoFeatureJsonObj = JsonUtils.getJsonObjectAt(geoJsonFeaturesArr, 0);
        if (geoFeatureJsonObj == null) {
            throw new Exception("feature at array index 0 not set");
        }
        JsonObject geometryJsonObj = JsonUtils.getJsonObject(geoFeatureJsonObj, "geometry");
        if (geometryJsonObj == null) {
            throw new Exception("geometry not set");
        }
        String geometryJsonType = JsonUtils.getString(geometryJsonObj, "type");
        if (geometryJsonType == null) {
            throw new Exception("geometry type not set");
        }
        if (!geometryJsonType.equals("Polygon")) {
            throw new Exception("geometry type is not consistent"); //JSON can be "type": "Polygon"
        }
        JsonArray coordinatesJsonArr = JsonUtils.getJsonArray(geometryJsonObj, "coordinates");
        if(coordinatesJsonArr == null) {
            throw new Exception("coordinates array not set");
        }
        ArrayList<ArrayList<LatLng>> ringLatLngArr = new ArrayList<>();
        for(JsonElement el : coordinatesJsonArr) {
            // Gson's getAsJsonArray throws on an element that is not an array, and that exception
            // leaves the constructor.
            JsonArray ring = el.getAsJsonArray();
            if(ring != null) {
                ArrayList<LatLng> ringPolygons = new ArrayList<>();
                for(JsonElement coordinatesEl : ring) {
                    JsonArray latlngArr = coordinatesEl.getAsJsonArray();
                    if(latlngArr != null) {
                        // Swaps GeoJSON [longitude, latitude] into LatLng(latitude, longitude).
                        LatLng latLng = new LatLng(latlngArr.get(1).getAsDouble(), latlngArr.get(0).getAsDouble());
                        ringPolygons.add(latLng);
                    }
                }
                // Empty rings are dropped, so an empty first ring would move the next ring into
                // the outer position that buildPolygonOptions reads.
                if(ringPolygons.size() > 0) {
                    ringLatLngArr.add(ringPolygons);
                }
            }
        }
        // Can be an empty list, which callers treat as having no shape.
        polygons = ringLatLngArr;

        JsonObject properties = JsonUtils.getJsonObject(geoFeatureJsonObj, "properties");
        if (properties == null) {
            throw new Exception("properties dictionary not set");
        }
        JsonObject geomMbr = JsonUtils.getJsonObject(properties, "geometryMBR");
        if (geomMbr == null) {
            throw new Exception("geometry MBR is not set");
        }
        String geomMbrType = JsonUtils.getString(geomMbr, "type");
        if(geomMbrType == null) {
            throw new Exception("geometry mbr type is not set");
        }
        if(!geomMbrType.equals("Polygon")) {
            throw new Exception("geometry mbr ");
        }
        JsonArray mbrCoords = JsonUtils.getJsonArray(geomMbr, "coordinates");
        // A failure here leaves mbr null and the alert is still created, while every check above
        // still throws.
        try {
            mbr = new BoundingBox(mbrCoords);
        } catch (Exception ex) {

        }
    }

    public WDTDate getExpireDate() {
        return expireDate;
    }

    public String getAlertTypeId() {
        return alertTypeId;
    }

    public String getAlertId() {
        return alertId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getColor() {
        return color;
    }

    public boolean isHidden() {
        return hidden;
    }

    public ArrayList<ArrayList<LatLng>> getPolygons() {
        return polygons;
    }

    /**
     * Two alerts are equal when their id, expiry, start time and event type match, with null equal
     * only to null.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EventAlert objEventAlert = (EventAlert)obj;
        if (alertId != null ? !alertId.equals(objEventAlert.alertId) : objEventAlert.alertId != null) {
            return false;
        }
        if (expireDate != null ? !expireDate.equals(objEventAlert.expireDate) : objEventAlert.expireDate != null) {
            return false;
        }
        if (startDate != null ? !startDate.equals(objEventAlert.startDate) : objEventAlert.startDate != null) {
            return false;
        }
        if (eventType != null ? !eventType.equals(objEventAlert.eventType) : objEventAlert.eventType != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal alerts hash alike.
        int result = expireDate != null ? expireDate.hashCode() : 0;
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (alertId != null ? alertId.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        return result;
    }
}
