/*
 * Keeps one SharedPreferences instance and one Editor in static fields, reading through the
 * instance and staging writes and removals on the editor. init must run before any other method,
 * since both fields start null. Puts and removes take effect only once apply is called.
 */
package com.valteno.android.pushlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A convenience class that wraps SharedPreferences with better method names.
 */
class PreferenceHelper {
    static SharedPreferences preferences = null;
    static SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    static void init(Context ctx) {
        // Only the first call loads the defaults. Later calls, even with another Context, keep the
        // first instance and editor.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            editor = preferences.edit();
        }
    }

    static void apply() {
        editor.apply();
    }

    static void remove(String keyStr) {
        editor.remove(keyStr);
    }
    
    static boolean contains(String keyStr) {
        return preferences.contains(keyStr);
    }

    static boolean getBoolean(String keyStr) {
        return preferences.getBoolean(keyStr, false);
    }

    /**
     * Value comes before key here, the reverse of the SharedPreferences.Editor order.
     */
    static void putBoolean(boolean value, String keyStr) {
        editor.putBoolean(keyStr, value);
    }

    static String getString(String keyStr) {
        return preferences.getString(keyStr, null);
    }
    
    static String getStringOrDefault(String keyStr, String defaultStr) {
        return preferences.getString(keyStr, defaultStr);
    }

    static void putString(String value, String keyStr) {
        editor.putString(keyStr, value);
    }

    /**
     * Returns the integer value associated with the given key, or 0.
     */
    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }
}
