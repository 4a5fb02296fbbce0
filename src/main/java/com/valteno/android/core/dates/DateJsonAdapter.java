/*
 * Gson adapter that writes a WDTDate as a JSON object holding its zone ID and calendar fields, and
 * reads such an object back through the WDTDate(JsonObject) constructor. The static helpers run
 * JsonUtils conversions with this adapter and map null to null in both directions.
 */
package com.valteno.android.core.dates;

import com.valteno.android.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.GregorianCalendar;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * JsonDeserializer is used raw, so deserialize returns Object, while fromJson gives the typed
 * WDTDate.
 */
public class DateJsonAdapter implements JsonDeserializer, JsonSerializer<WDTDate>
{
    @Override
    public Object deserialize(JsonElement json, Type typeofT, JsonDeserializationContext context) throws JsonParseException
    {
        return fromJson(json, typeofT, context);
    }

    @Override
    public JsonElement serialize(WDTDate date, Type typeofT, JsonSerializationContext context)
    {
        GregorianCalendar calendar = date.getCalendar();

        String timezone = calendar.getTimeZone().getID();

        Integer year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is written as 0. The reading constructor passes
        // it back to Calendar.set unchanged, so the round trip stays consistent.
        Integer month = calendar.get(Calendar.MONTH);
        Integer day = calendar.get(Calendar.DAY_OF_MONTH);

        Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
        Integer minute = calendar.get(Calendar.MINUTE);
        // Milliseconds are not written and the reader sets them to 0, so a round trip drops
        // sub-second precision.
        Integer second = calendar.get(Calendar.SECOND);

        JsonObject json = new JsonObject();
        json.addProperty("timezone", timezone);
        json.addProperty("year", year);
        json.addProperty("month", month);
        json.addProperty("day", day);
        json.addProperty("hour", hour);
        json.addProperty("minute", minute);
        json.addProperty("second", second);

        return json;
    }

    public WDTDate fromJson(JsonElement json, Type typeofT, JsonDeserializationContext context) throws JsonParseException
    {
        WDTDate obj;

        try {
            // getAsJsonObject throws IllegalStateException for arrays, primitives and JSON null,
            // which becomes a null result below.
            JsonObject jsonObj = json.getAsJsonObject();
            obj = new WDTDate(jsonObj);
        } catch (IllegalStateException e) {
            // Not a JSON object
            obj = null;
        }

        return obj;
    }

    public static JsonObject toJsonObject(WDTDate date) {
        return date == null ? null : JsonUtils.asJsonObject(JsonUtils.toJsonElement(date, WDTDate.class, new DateJsonAdapter()));
    }

    public static WDTDate fromJsonObject(JsonObject json) {
        return json == null ? null : (WDTDate) JsonUtils.fromJsonElementOf(json, WDTDate.class, new DateJsonAdapter());
    }
}
