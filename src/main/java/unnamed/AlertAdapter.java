/*
 * Converts alerts between Gson trees and Alert objects. Deserializing hands each JSON object to
 * the Alert constructor. Serializing writes only the fields that are set, turning dates back into
 * epoch seconds. parseAlerts registers this adapter on a new Gson instance and reads a whole JSON
 * array into an ArrayList of alerts; AlertsLoader takes this route.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AlertAdapter implements JsonDeserializer, JsonSerializer<Alert> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return fromJsonElement(json, typeOfT, context);
    }

    public JsonElement serialize(Alert src, Type typeOfSrc, JsonSerializationContext context) {

        WDTDate expiresAt = src.getExpiresAt();
        WDTDate createdAt = src.getCreatedAt();
        int alertId = src.getAlertId();
        String subject = src.getSubject();

        JsonObject json = new JsonObject();

        if (expiresAt != null) {
            // Integer division truncates, so 1,500,999 ms becomes 1500 s and any sub-second part
            // is lost on a round trip.
            json.addProperty("expireTime", Long.valueOf(expiresAt.getMillis() / 1000));
        }

        if (createdAt != null) {
            json.addProperty("creationTime", Long.valueOf(createdAt.getMillis() / 1000));
        }

        // An id of 0 is taken as unset and omitted, so an alert whose id really is 0 is written
        // without an id key.
        if (alertId != 0) {
            json.addProperty("id", Integer.valueOf(alertId));
        }

        if (StringUtils.hasText(subject)) {
            json.addProperty("subject", subject);
        }

        return json;
    }

    public Alert fromJsonElement(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        Alert mediaItem = null;

        try {
            // getAsJsonObject throws IllegalStateException for an element that is not an object.
            // The exception is caught and null is returned instead of the parse failing.
            JsonObject jObj = json.getAsJsonObject();
            mediaItem = new Alert(jObj);
        } catch (IllegalStateException ex) {
        }

        return mediaItem;
    }

    public static List<Alert> parseAlerts(JsonArray jsonAlerts) {

        GsonBuilder builder = new GsonBuilder();
        // Registering the adapter makes Gson send each Alert element through deserialize above.
        builder.registerTypeAdapter(Alert.class, new AlertAdapter());

        return builder.create().fromJson(jsonAlerts, new TypeToken<ArrayList<Alert>>() {
        }.getType());
    }
}
