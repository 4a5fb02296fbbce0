/*
 * A HashMap of loosely typed values whose accessors convert on read. The number getters accept any
 * Number or a numeric String, and the boolean getter also reads the integer 1 and strings such as
 * "yes". Each getter returns null when the key is absent or the value cannot convert, and the
 * OrDefault and WithBundles variants add fallbacks on top of that. fromMap also drops entries
 * holding the -999 sentinel.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.os.Bundle;

import com.valteno.android.utils.JsonUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Convenience Map that stores serializable objects but provides typed accessors.
 */
public class TypedMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 0L;

    public static TypedMap fromMap(HashMap<String, Object> map) {
        TypedMap typedMap = new TypedMap(map);
        // Sentinel removal runs only here; the public constructors keep -999 entries.
        typedMap.removeSentinels();
        return typedMap;
    }

    public TypedMap() {
        super();
    }

    public TypedMap(Map<String, Object> map) {
        super(map);
    }

    public String getString(String key) {
        String value = null;
        Object obj = super.get(key);
        // Non-String values, even numbers, give null rather than being converted.
        if (obj != null && obj instanceof String) {
            value = (String) obj;
        }
        return value;
    }


    public String getStringWithBundles(String key,
                                       Bundle defaultsFromXmlFile,
                                       Bundle overridesFromProperties) {
        String value = getString(key);
        // The lookup order is this map, then the XML defaults, then the properties overrides, so
        // the overrides bundle is read only when both earlier sources lack the key.
        if (value == null && defaultsFromXmlFile != null) {
            value = defaultsFromXmlFile.getString(key);
        }
        if (value == null && overridesFromProperties != null) {
            value = overridesFromProperties.getString(key);
        }
        return value;
    }

    public Integer getInteger(String key) {
        Integer value = null;
        Object obj = super.get(key);
        if (obj != null) {
            if (obj instanceof Number) {
                // Numbers are truncated, so 3.9 gives 3; strings must parse as whole numbers, so
                // "4.5" becomes null.
                value = ((Number) obj).intValue();
            } else if (obj instanceof String) {
                try {
                    value = Integer.valueOf((String) obj);
                } catch (NumberFormatException e) {
                    // Drop value
                }
            }
        }
        return value;
    }

    public int getIntOrDefault(String key, int defaultValue) {
        Integer value = getInteger(key);
        return (value != null) ? value : defaultValue;
    }

    public Double getDouble(String key) {
        Double value = null;
        Object obj = super.get(key);
        if (obj != null) {
            if (obj instanceof Number) {
                value = ((Number) obj).doubleValue();
            } else if (obj instanceof String) {
                try {
                    value = Double.valueOf((String) obj);
                } catch (NumberFormatException e) {
                    // Drop value
                }
            }
        }
        return value;
    }


    public Float getFloat(String key) {
        Float value = null;
        Object obj = super.get(key);
        if (obj != null) {
            if (obj instanceof Number) {
                value = ((Number) obj).floatValue();
            } else if (obj instanceof String) {
                try {
                    value = Float.valueOf((String) obj);
                } catch (NumberFormatException e) {
                    // Drop value
                }
            }
        }
        return value;
    }

    public Boolean getBoolean(String key) {
        Boolean value = null;
        Object obj = super.get(key);
        if (obj != null) {
            if (obj instanceof Boolean) {
                value = (Boolean) obj;
            } else if (obj instanceof Integer) {
                value = (Integer) obj == 1;
            } else if (obj instanceof String) {
                // Any string other than true, yes or 1, in any case, gives false rather than null,
                // so "no" and "abc" both read false.
                String s = ((String) obj).toLowerCase(Locale.US);
                value = (s.equals("true") || s.equals("yes") || s.equals("1"));
            }
        }
        return value;
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        Boolean value = getBoolean(key);
        return (value != null) ? value : defaultValue;
    }

    public boolean getBooleanWithBundles(String key,
                                         boolean defaultValue,
                                         Bundle defaultsFromXmlFile,
                                         Bundle overridesFromProperties) {
        Boolean value = getBoolean(key);
        // containsKey guards each bundle because Bundle.getBoolean returns false for a missing
        // key, which would block the later fallbacks.
        if (value == null && defaultsFromXmlFile != null && defaultsFromXmlFile.containsKey(key)) {
            value = defaultsFromXmlFile.getBoolean(key);
        }
        if (value == null && overridesFromProperties != null
                && overridesFromProperties.containsKey(key)) {
            value = overridesFromProperties.getBoolean(key);
        }
        return (value != null) ? value : defaultValue;
    }

    public TypedMap getMap(String key) {
        TypedMap value = null;
        Object obj = super.get(key);
        if (obj != null && obj instanceof Map) {
            Map map = (Map) obj;
            // The nested map is copied into a new TypedMap, so writes to the result do not change
            // the stored map.
            value = new TypedMap(map);
        }
        return value;
    }

    public List<?> getList(String key) {
        List<?> value = null;
        Object obj = super.get(key);
        if (obj != null && obj instanceof List) {
            value = (List<?>) obj;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList(String key) {
        List<String> value = null;
        Object obj = super.get(key);
        if (obj != null && obj instanceof List) {
            // The cast is unchecked and the elements are never verified, so a list with non-String
            // items fails only when an element is read as a String.
            value = (List<String>) obj;
        }
        return value;
    }

    public JsonObject getJsonObject(String key) {
        JsonObject json = null;
        Object obj = super.get(key);
        if (obj != null && obj instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) obj;
            json = JsonUtils.toJsonObject(map);
        }
        return json;
    }

    public JsonObject toJson() {
        return JsonUtils.toJsonObject(this);
    }

    @Override
    public String toString() {
        JsonObject json = JsonUtils.toJsonObject(this);
        // Returns null rather than a string when JsonUtils gives no object.
        return (json != null) ? json.toString() : null;
    }

    private void removeSentinels() {
        // Remove all entries equal to special sentinel value
        final Integer sentinel = -999;
        Collection<Object> valuesCollection = values();
        // values().remove deletes one entry whose value equals the sentinel and returns true, so
        // the loop runs until none remain; because Integer.equals is used, a Long or Double -999
        // is kept.
        while (valuesCollection.remove(sentinel)) {
            /* Each remove() drops one matching entry from the map */
        }

        // Remove entries holding the sentinel as a string
        while (valuesCollection.remove("-999")) {
            /* See note above on sentinel removal */
        }
    }

    public Set<String> getKeys() {
        // Returns a copy, so callers such as AppConfig.getFeatureNames can remove keys without
        // touching the map.
        return new HashSet<>(keySet());
    }

    public void mergeFrom(TypedMap otherMap) {
        for (String key : otherMap.keySet()) {
            Object value = otherMap.get(key);
            // Values from otherMap overwrite entries with the same key, and keys found only in
            // this map are kept.
            put(key, value);
        }
    }
}
