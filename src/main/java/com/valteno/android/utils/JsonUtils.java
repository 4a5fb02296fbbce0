/*
 * Wraps Gson to read and build JSON trees without null checks at each call site. Property getters
 * look a key up on a JsonObject and return a default of null, false or 0 when the object is null,
 * the key is missing or the value is JSON null. The numeric getters also turn a
 * NumberFormatException into 0. Parsing goes through a lenient JsonReader, and the as-casts return
 * null instead of throwing when an element has the wrong shape. Conversions between lists, maps
 * and JSON trees each create their own Gson or GsonBuilder per call.
 */
package com.valteno.android.utils;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;

/*
 * JSON utilities.
 */
public final class JsonUtils {

    // JSON elements

    /**
     * Determines if a JSON element is present in a container or not.
     * Handles null elements and JsonNull elements.
     * @param element a potentially null or JsonNull element.
     * @return true if element is present, false otherwise.
     */
    public static boolean isPresent(JsonElement element) {
        return element != null && !(element instanceof JsonNull);
    }

    public static boolean isAbsent(JsonElement element) {
        return element == null || element instanceof JsonNull;
    }

    // JSON objects

    public static boolean isEmptyOrNull(JsonObject object) {
        // An object with no entries, such as {}, counts as empty, just like null.
        return isAbsent(object) ? true : object.entrySet().isEmpty();
    }

    public static ArrayList<String> fromJsonList(String json) {
        ArrayList<String> retVal = null;
        if(json != null) {
            // Gson throws JsonSyntaxException for text that isn't a JSON array of strings; it
            // isn't caught here.
            retVal = new Gson().fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
        }

        return retVal;
    }

    public static ArrayList<String> toStringList(JsonArray jsonArray) {
        // A null array gives an empty list rather than null, so callers can iterate the result
        // directly; a non-null array is turned back into text and reparsed.
        return jsonArray != null ? fromJsonList(jsonArray.toString()) : new ArrayList<>();
    }

	public static JsonArray toJsonArray(List<String> list) {
		JsonArray retVal = null;
		if(list != null) {
			// Each string becomes a JsonPrimitive inside a new array; a null list gives null.
			retVal = asJsonArray(new Gson().toJsonTree(list, new TypeToken<List<String>>(){}.getType())).getAsJsonArray();
		}

        return retVal;
	}
    
    public static JsonArray toJsonArrayOf(List<?> list, Type token) {
        JsonArray retVal = null;
        if(list != null) {
            // token must describe the whole list type, e.g. new
            // TypeToken<List<Foo>>(){}.getType(), so Gson serializes the elements by that type.
            retVal = asJsonArray(new Gson().toJsonTree(list, token)).getAsJsonArray();
        }
        
        return retVal;
    }

    public static boolean getBoolean(JsonObject json, String propName) {
        boolean retVal = false;
        if(json != null) {
            JsonElement el = json.get(propName);
            if(isPresent(el)) {
                // getAsBoolean on a string primitive parses it, so "true" yields true and any
                // other text yields false.
                retVal = el.getAsBoolean();
            }
        }

        return retVal;
    }

    private static int toInt(JsonElement element) {
        int retVal = 0;
    	if(!isAbsent(element)) {
    		try {
    			// A non-numeric string such as "abc" throws NumberFormatException here and leaves
    			// 0, while the string "12" parses to 12.
    			retVal = element.getAsInt();
    		}
    		catch(NumberFormatException error) {
    			// handled
    		}
    	}
    	return retVal;
    }
    
    private static long toLong(JsonElement element) {
        long retVal = 0L;
        if(!isAbsent(element)) {
            try {
                retVal = element.getAsLong();
            }
            catch(NumberFormatException error) {
                // handled
            }
        }
        return retVal;
    }
    
    private static double toDouble(JsonElement element) {
        double retVal = 0;
        if(!isAbsent(element)) {
            try {
                retVal = element.getAsDouble();
            }
            catch(NumberFormatException error) {
                // handled
            }
        }
        return retVal;
    }
    
    public static Integer getInteger(JsonObject json, String propName) {
        Integer retVal = null;
        if(json != null) {
            JsonElement el = json.get(propName);
            if(isPresent(el)) {
                // Unlike getInt, a missing or JSON-null value gives null, so absence can be told
                // apart from 0; a present but unparsable value still gives 0.
                retVal = toInt(el);
            }
        }
        return retVal;
    }

    public static int getInt(JsonObject json, String propName) {
        int retVal = 0;
        if(json != null) {
            JsonElement el = json.get(propName);
            if(isPresent(el)) {
                retVal = toInt(el);
            }
        }

        return retVal;
    }
    
    public static long getLong(JsonObject json, String propName) {
        long retVal = 0L;
        if(json != null) {
            JsonElement el = json.get(propName);
            if(isPresent(el)) {
                retVal = toLong(el);
            }
        }
        return retVal;
    }
    
    public static double getDouble(JsonObject json, String propName) {
        double reVal = 0;
        if(json != null) {
            JsonElement el = json.get(propName);
            if(isPresent(el)) {
                reVal = toDouble(el);
            }
        }
        return reVal;
    }

    public static String getString(JsonObject json, String propName) {
        String retVal = null;
        if(json != null) {
            JsonElement el = json.get(propName);
            if(isPresent(el)) {
                // getAsString also turns numbers and booleans into text, so 5 gives "5".
                retVal = el.getAsString();
            }
        }

        return retVal;
    }
    
    public static JsonArray getJsonArray(JsonObject json, String propName) {
        JsonArray retVal = null;
        if(json != null) {
            JsonElement el = json.get(propName);
            if(isPresent(el)) {
                // A present value that isn't an array makes getAsJsonArray throw
                // IllegalStateException instead of returning null.
                retVal = el.getAsJsonArray();
            }
        }
        
        return retVal;
    }
    
    public static ArrayList<String> getStringList(JsonObject json, String propName) {
        // A missing or null property gives an empty list, through toStringList.
        return toStringList(getJsonArray(json, propName));
    }
    
    public static JsonObject getJsonObject(JsonObject json, String name) {
    	JsonObject retVal = null;
    	if(json != null) {
    		JsonElement el = json.get(name);
	        if(isPresent(el)) {
	        	retVal = el.getAsJsonObject();
	        }
    	}
    	
    	return retVal;
    }

    public static JsonObject toJsonObject(Map<String, Object> map) {
        JsonObject retVal = null;
        if(map != null) {
            // Values are serialized by their runtime types; a null map gives null.
            retVal = asJsonObject(new Gson().toJsonTree(map, new TypeToken<HashMap<String, Object>>(){}.getType())).getAsJsonObject();
        }

        return retVal;
    }

    public static JsonObject toJsonObjectOf(Map<?, ?> map, Type tok) {
    	JsonObject retVal = null;
    	if(map != null) {
    		retVal = asJsonObject(new Gson().toJsonTree(map, tok)).getAsJsonObject();
    	}
    	
    	return retVal;
    }
    
    public static HashMap<String, Object> toMap(JsonObject object) {
        HashMap<String, Object> retVal = null;

        if(object != null) {
            Object map = fromJsonElement(object, new TypeToken<HashMap<String, Object>>() {}.getType());
            // Gson's default mapping turns JSON numbers into Double and nested objects into maps,
            // so {"n":1} yields 1.0.
            retVal = map != null ? (HashMap<String, Object>)map : null;
        }

        return retVal;
    }

    public static JsonObject copyJsonObject(JsonObject src) {
        // Serializing and reparsing gives a deep copy, so changing the copy leaves the source
        // untouched.
        return src == null ? null : parseJsonObject(src.toString());
    }

    // JSON element casts

    public static JsonArray asJsonArray(JsonElement element) {
        // The casts below use this check so that a wrong-shaped element gives null rather than the
        // IllegalStateException getAsJsonArray would throw.
        return (element != null && element.isJsonArray()) ? element.getAsJsonArray() : null;
    }

    public static JsonObject asJsonObject(JsonElement element) {
        return (element != null && element.isJsonObject()) ? element.getAsJsonObject() : null;
    }

    // JSON parsing

    public static JsonArray parseJsonArray(String str) {
        return asJsonArray(parseJsonElement(str));
    }

    public static JsonElement parseJsonElement(String str) {
        JsonElement retVal = null;

        try {
            // Null text, or text that StringUtils.hasText rejects, returns null without parsing.
            if (StringUtils.hasText(str)) {
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(new StringReader(str));
                // Lenient mode accepts input that strict JSON rejects, such as unquoted names or
                // single-quoted strings.
                reader.setLenient(true);
                retVal = gson.fromJson(reader, JsonElement.class);
            }
        } catch (JsonSyntaxException e) {
            // Malformed input prints the stack trace and yields null.
            e.printStackTrace();
        }

        return retVal;
    }

    public static JsonObject parseJsonObject(String jsonStr) {
        // Valid JSON that is not an object, such as [1,2], yields null.
        return jsonStr == null ? null : asJsonObject(parseJsonElement(jsonStr));
    }

    public static JsonObject fromBytes(byte[] data) {
        // The bytes are decoded with the platform default charset.
        return data == null ? null : parseJsonObject(new String(data));
    }

    /**
     * Get the set of all keys in a JsonObject.
     * @param obj object to attain keys from, possibly null.
     * @return set of all object keys, possibly empty.
     */
    public static Set<String> keySet(JsonObject obj) {
        Set<String> retVal;

        if(obj == null) {
            retVal = new HashSet<>();
        } else {
            // Grab set of all entries
            Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();
            // A new set is filled, so changing it doesn't alter the object's keys; a null object
            // gives an empty set.
            retVal = new HashSet<>(entries.size());
            for(Map.Entry<String, JsonElement> entry : entries) {
                retVal.add(entry.getKey());
            }
        }

        return retVal;
    }
   
    // serialization
    
    public static JsonElement toJsonElement(Object src, Class<?> clazz, Object serializer) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // serializer must be one of Gson's adapter kinds, such as JsonSerializer or TypeAdapter,
        // or registerTypeAdapter throws IllegalArgumentException; it applies to exactly clazz, not
        // to subclasses.
        gsonBuilder.registerTypeAdapter(clazz, serializer);
        return gsonBuilder.create().toJsonTree(src);
    }

    public static Object fromJsonElement(JsonElement src, Type type) {
        return src == null ? null : new Gson().fromJson(src, type);
    }

    public static Object fromJson(String json, Type type) {
        Object retVal = null;

        if (json != null) {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.setLenient(true);
            // Unlike parseJsonElement, syntax errors are not caught here and reach the caller; a
            // null string gives null.
            retVal = gson.fromJson(reader, type);
        }

        return retVal;
    }

    public static Object fromJsonElementOf(JsonElement src, Class<?> clazz, Object deserializer) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(clazz, deserializer);
        // A fresh GsonBuilder per call keeps this adapter from affecting any other conversion.
        return gsonBuilder.create().fromJson(src, clazz);
    }

    // JSON arrays

    public static JsonObject getJsonObjectAt(JsonArray array, int i) {
        JsonObject retVal = null;
        try {
            // An index outside the array and an element that is not an object both yield null.
            retVal = asJsonObject(array.get(i));
        } catch (IndexOutOfBoundsException e) {
            // handled
        }

        return retVal;
    }

    public static JsonArray getJsonArrayAt(JsonArray array, int i) {
        JsonArray retVal = null;
        try {
            retVal = asJsonArray(array.get(i));
        } catch (IndexOutOfBoundsException e) {
            // handled
        }

        return retVal;
    }

    public static Double getDoubleAt(JsonArray array, int index) {
        Double retVal = null;
        try {
            JsonElement el = array.get(index);
            if (isPresent(el)) {
                // A JSON null element gives null; a number or numeric string gives its double
                // value.
                retVal = el.getAsDouble();
            }
        } catch (IndexOutOfBoundsException e) {
            // handled
        }

        return retVal;
    }
}
