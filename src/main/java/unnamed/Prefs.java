/*
 * Wraps the default SharedPreferences in static helpers that share one preferences instance and
 * one editor. initialize() must run first, since every other method dereferences those fields. The
 * put methods and remove only stage changes on the shared editor, and nothing is stored until
 * apply() or commit(); any caller's apply also stores changes that other callers staged. The
 * encoded, JSON and date helpers layer conversions over the plain string getters and setters.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valteno.android.core.dates.DateJsonAdapter;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.CryptoUtils;
import com.valteno.android.utils.JsonUtils;

/**
 * Used to read and write options from SharedPreferences.
 */
public class Prefs {

    protected static SharedPreferences preferences = null;
    protected static SharedPreferences.Editor editor;
    /**
     * Doubles are kept as ints scaled by this factor, which keeps six decimal places.
     */
    private static int precisionScale = 1000000;


    /**
     * Preferences are loaded only once, but the version check below runs on every call; on a first
     * run lastVersion is null, so the clear and store happen then.
     */
    public static void initialize(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            editor = preferences.edit();
        }
        String lastVersionName = getString("lastVersion");
        String currentVersionName = AppUtils.getVersionName();
        // Remove the json config when the version changes
        if (!currentVersionName.equals(lastVersionName)) {
            remove("jsonconfig_2");
            putString(currentVersionName, "lastVersion");
            editor.commit(); // Commit synchronously so the removal is stored immediately
        }
    }

    /**
     * apply() queues the disk write in the background, while commit() writes synchronously;
     * commit's boolean result is ignored here.
     */
    public static void apply() {
        editor.apply();
    }

    public static void commit() {
        editor.commit();
    }

    public static void remove(String key) {
        editor.remove(key);
    }

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(boolean value, String key) {
        editor.putBoolean(key, value);
    }

    public static float getFloat(String key) {
        return preferences.getFloat(key, 0f);
    }

    public static void putFloat(float value, String key) {
        editor.putFloat(key, value);
    }

    public static double getDouble(String key) {
        // An absent key reads as 0.0.
        return preferences.getInt(key, 0) / (double) precisionScale;
    }

    public static void putDouble(double value, String key) {
        // Digits beyond six places are truncated, so 12.3456789 is stored as 12345678 and reads
        // back as 12.345678; the cast clamps, so magnitudes above about 2147.48 are stored as the
        // int limits.
        int intVal = (int) (value * precisionScale);
        editor.putInt(key, intVal);
    }

    public static int getIntOrDefault(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(int value, String key) {
        editor.putInt(key, value);
    }

    public static String getString(String key) {
        return preferences.getString(key, null);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putString(String value, String key) {
        editor.putString(key, value);
    }

    public static void putEncodedValue(String value, String key) {
        // The value is encrypted and then Base64-encoded; if encryption returns null, nothing is
        // written and any old value stays.
        value = CryptoUtils.encrypt(value);
        if (value != null) {
            putEncodedString(value, key);
        }
    }

    public static String getDecodedString(String key) {
        String value = getDecodedValue(key);
        // Undoes putEncodedValue in reverse order, Base64-decoding and then decrypting; a missing
        // key gives null.
        return (value != null) ? CryptoUtils.decrypt(value) : null;
    }

    public static void putEncodedString(String value, String key) {
        value = CryptoUtils.encodeBase64(value);
        putString(value, key);
    }

    public static String getDecodedValue(String key) {
        String value = getString(key);
        return (value != null) ? CryptoUtils.decodeBase64(value) : null;
    }

    public static JsonObject getJson(String key) {
        String value = getString(key);
        return JsonUtils.parseJsonObject(value);
    }

    public static JsonArray getJsonArray(String key) {
        String value = getString(key);
        return JsonUtils.parseJsonArray(value);
    }

    public static WDTDate getDate(String key) {
        WDTDate date = null;
        // Gives null when the key is absent or getJson returns null.
        if (contains(key)) {
            JsonObject jsonObj = getJson(key);
            if (jsonObj != null) {
                date = DateJsonAdapter.fromJsonObject(jsonObj);
            }
        }
        return date;
    }

    public static void putJson(JsonObject jsonObj, String key) {
        putString(jsonObj.toString(), key);
    }

    public static void putDate(WDTDate date, String key) {
        // Stored as the string form of DateJsonAdapter.toJsonObject, which getDate parses back.
        putJson(DateJsonAdapter.toJsonObject(date), key);
    }
}
