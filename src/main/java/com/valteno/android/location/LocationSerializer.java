/*
 * Gson adapter that turns a WDTLocation into a flat JSON object and back. Text fields are written
 * only when they have text, and latitude and longitude are always written. Reading a location is
 * left to the WDTLocation(JsonObject) constructor. The static helpers build single objects or
 * lists for Prefs storage and push payloads, and they drop locations that WDTLocation.isValid
 * rejects.
 */
package com.valteno.android.location;

import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

/**
 * JsonDeserializer is implemented raw, so deserialize returns Object and callers cast it to
 * WDTLocation.
 */
public class LocationSerializer implements JsonDeserializer, JsonSerializer<WDTLocation> {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeLocation(json, type, context);
    }

    @Override
    public JsonElement serialize(WDTLocation location, Type type, JsonSerializationContext context) {
        String name = location.getName();
        String alertId = location.getId();
        String assetId = location.getAssetId();
        String tileName = location.getTileName();
        String zip = location.getZipCode();

        JsonObject object = new JsonObject();
        // Empty or null text fields are omitted rather than written as empty strings, so these
        // keys may be absent when read back.
        if (StringUtils.hasText(name))
            object.addProperty("name", name);
        if (StringUtils.hasText(alertId))
            object.addProperty("id", alertId);
        if (StringUtils.hasText(assetId))
            object.addProperty("assetId", assetId);
        if (StringUtils.hasText(tileName))
            object.addProperty("tileName", tileName);
        if (StringUtils.hasText(zip))
            object.addProperty("zip", zip);

        object.add("latitude", new JsonPrimitive(location.getLatitude()));
        object.add("longitude", new JsonPrimitive(location.getLongitude()));

        return object;
    }

    /**
     * An element that is not a JSON object makes getAsJsonObject throw IllegalStateException,
     * which is caught, so the method returns null for that element.
     */
    public WDTLocation deserializeLocation(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        WDTLocation location = null;
        try {
            JsonObject jobject = json.getAsJsonObject();
            location = new WDTLocation(jobject);
        } catch (IllegalStateException ise) {
        }
        return location;
    }

    public static JsonObject toJsonObject(WDTLocation location) {
        JsonElement json = JsonUtils.toJsonElement(location, WDTLocation.class, new LocationSerializer());
        return JsonUtils.asJsonObject(json);
    }

    public static WDTLocation fromJsonObject(JsonObject json){
        WDTLocation location = (WDTLocation) JsonUtils.fromJsonElementOf(json, WDTLocation.class, new LocationSerializer());
        // A location that fails isValid is returned as null, so callers only need a null check.
        return (!WDTLocation.isValid(location) ? null : location);
    }

    /**
     * A null or empty list gives a new empty array. Otherwise the list is written to JSON text
     * through this adapter and parsed back into a JsonArray tree.
     */
    public static JsonArray toJsonArray(List<WDTLocation> locations) {
        JsonArray array;
        if (locations == null || locations.size() == 0) {
            array = new JsonArray();
        } else {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(WDTLocation.class,  new LocationSerializer());
            Gson gson = builder.create();
            JsonParser parser = new JsonParser();
            array = parser.parse(gson.toJson(locations)).getAsJsonArray();
        }
        return array;
    }

    public static List<WDTLocation> fromJsonArray(JsonArray array) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(WDTLocation.class,  new LocationSerializer());
        Gson gson = builder.create();
        Type listType = new TypeToken<ArrayList<WDTLocation>>(){}.getType();
        List<WDTLocation> locations = gson.fromJson(array, listType);

        // Clean up any bad locations
        for (int i=locations.size()-1; i>=0; --i) {
            if (!WDTLocation.isValid(locations.get(i))) {
                locations.remove(i);
            }
        }

        return locations;
    }
}
