package com.valteno.android.pushlib;

import com.valteno.android.utils.JsonUtils;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import com.google.gson.JsonObject;

/**
 * Common utility functions used within the library.
 */
class PushUtils {
    
    /**
     * No code here reads this value, so its unit and effect come only from the name.
     */
    static int DEFAULT_TIMEOUT_MS = 1000;
    
    private static Handler mainHandler = null;
    
    /** Returns the package name of the passed in Context. */
    static String getPackageName(Context ctx) {
        return (ctx == null) ? null : ctx.getPackageName();
    }
    
    /**
     * Returns the string resource with the given keyStr.
     * <br>If the resource doesn't exist, returns keyStr itself; returns null
     * when ctx or keyStr is null.
     */
    static String getStringResource(Context ctx, String keyStr) {
        String stringResource = null;
        if (ctx != null && keyStr != null) {
            // If no resource matches, the key itself is returned, so a caller can pass literal
            // text as a key.
            stringResource = keyStr;
            Resources res = ctx.getResources();
            int resourceId = res.getIdentifier(keyStr, "string", ctx.getPackageName());
            // getIdentifier returns 0 when no resource of that name and type exists, so only
            // positive ids are looked up.
            if (resourceId > 0) {
                stringResource = res.getString(resourceId);
            }
        }
        return stringResource;
    }
    
    /**
     * Returns the string array resource with the given keyStr.
     * <br>If the resource doesn't exist, returns null.
     */
    static String[] getStringArray(Context ctx, String keyStr) {
        String[] value = null;
        if (ctx != null  && keyStr != null) {
            Resources res = ctx.getResources();
            int resId = res.getIdentifier(keyStr, "array", ctx.getPackageName());
            // A missing array gives null rather than an empty array.
            if (resId > 0) {
                value = res.getStringArray(resId);
            }
        }
        return value;
    }
    
    /** Returns a Handler that is attached to the application's main looper. */
    static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
    
    /**
     * Returns true if the string is non-null, has length greater than zero and
     * does not equal the string "null".
     * @param str a string of characters
     */
    static boolean isNotEmpty(String str) {
        // The literal text "null" counts as empty, so isNotEmpty("null") is false.
        return (str != null && str.length() > 0 && ! str.equals("null"));
    }
    
    /**
     * Returns true if the string is null, length equals zero, or string value
     * equals the string "null".
     */
    static boolean isEmpty(String str) {
        // Always the exact negation of isNotEmpty for the same input.
        return (str == null || str.length() == 0 || str.equals("null"));
    }
    
    /** 
     * Returns a new string that is a URL encoded version of param strToEncode
     */
    static String urlEncode(String strToEncode) {        
        return Uri.encode(strToEncode);
    }
    
    /**
     * Joins the strings of the array, separated by the given delimiter.
     * 
     * @param s a string array
     * @param d a delimiter
     */
    static String join(String[] s, String d) {
        StringBuffer buf = new StringBuffer();
        // s must not be null, since s.length is read right away.
        int size = s.length;
        // An empty array yields "".
        if (size > 0) {
            buf.append(s[0]);
            // The delimiter goes only between elements: {"a","b","c"} with "," gives "a,b,c".
            for (int i = 1; i < size; i++) {
                buf.append(d).append(s[i]);
            }
        }
        return buf.toString();
    }
    
    /**
     * Utility function for converting a JsonObject map to a LatLng object.
     */
    static LatLng toLatLng(JsonObject latLngPair) {
        LatLng latLng = null;
        // A null map yields null rather than a LatLng.
        if (latLngPair != null) {
            double latitude = JsonUtils.getDouble(latLngPair, "latitude");
            double longitude = JsonUtils.getDouble(latLngPair, "longitude");
            latLng = new LatLng(latitude, longitude);
        }
        return latLng;
    }
}
