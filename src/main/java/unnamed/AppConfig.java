package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import android.os.Build;

import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.AssetUtils;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Loads app configs from the bundled assets.
 */
public class AppConfig extends Observable {

    private static AppConfig instance;

    private Map<String, Object> iosConfig;
    private Map<String, Object> androidConfig;

    private AppConfig() { }

    /**
     * Synchronized so the assets are parsed once; the getters then read the in-memory maps.
     */
    public synchronized static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
            instance.loadConfigs();
        }
        return instance;
    }


    // Load both the shared (ios) config and the android-specific overrides
    private void loadConfigs() {
        String iosConfigPath,
               androidConfigPath;

        iosConfigPath = "plist/ios_config.plist";
        // The .plist assets are read with the JSON reader. lookup accepts a null map, so a missing
        // file reads as no values.
        iosConfig = AssetUtils.readJsonAsset(iosConfigPath);
        androidConfigPath = "plist/android_config.plist";
        androidConfig = AssetUtils.readJsonAsset(androidConfigPath);
    }

    public String getBuildString() {
        final String appName = AppUtils.getAppLabel();
        final String versionName = AppUtils.getVersionName();
        final int versionCode = AppUtils.getVersionCode();
        return String.format(Locale.US, "%s %s build %d", appName, versionName, versionCode);
    }

    public String getOsString() {
        return String.format(Locale.US, "(Android %s, SDK %d)",
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT);
    }

    public String getDeviceString() {
        // Uses the default locale, unlike the two methods above.
        return String.format("Device: %s %s", Build.MANUFACTURER, Build.MODEL);
    }

    private Object lookup(Map map, String key) {
        Object obj = null;
        if (map != null) {
            obj = map.get(key);
        }
        return obj;
    }

    /**
     * The Android value wins, then the shared one. A stored value of another type throws
     * ClassCastException at the cast.
     */
    public boolean getBoolean(String key) {
        // Consult android-specific value first. If no value found, take the ios stated value and return.
        Boolean b = (Boolean) lookup(androidConfig, key);
        if (b == null) {
            b = (Boolean) lookup(iosConfig, key);
        }
        return (b != null) ? b : false;
    }

    public int getInt(String key) {
        // Consult android-specific value first. If no value found, take the ios stated value and return.
        Integer i = (Integer) lookup(androidConfig, key);
        if (i == null) {
            i = (Integer) lookup(iosConfig, key);
        }
        return (i != null) ? i : 0;
    }

    public int getIntOrDefault(String key, int defaultValue) {
        // Consult android-specific value first. If no value found, take the ios stated value and return.
        Integer i = (Integer) lookup(androidConfig, key);
        if (i == null) {
            i = (Integer) lookup(iosConfig, key);
        }
        return (i != null) ? i : defaultValue;
    }

    /**
     * Unlike the other getters, an empty Android string also falls back to the shared value.
     */
    public String getString(String key) {
        // Consult android-specific value first. If it is empty, take the ios stated value and return.
        String s = (String) lookup(androidConfig, key);
        return StringUtils.isEmptyOrNull(s) ? (String) lookup(iosConfig, key) : s;
    }

    /*
    * Code that uses this may need to include:
    *
    *   @SuppressWarnings("unchecked")
    */
    @SuppressWarnings("unchecked")
    public List<Object> getList(String key) {
        // Consult android-specific value first. If no value found, take the ios stated value and return.
        List<Object> a = (List<Object>) lookup(androidConfig, key);
        //noinspection unchecked
        return (a == null) ? (List<Object>) lookup(iosConfig, key) : a;
    }

    /*
    * Code that uses this may need to include:
    *
    *   @SuppressWarnings("unchecked")
    */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getMap(String key) {
        // Consult android-specific value first. If no value found, take the ios stated value and return.
        Map<String, Object> map = (Map<String, Object>) lookup(androidConfig, key);
        // Returns the stored map itself, not a copy, so edits by callers change the loaded config.
        return (map == null) ? (Map<String, Object>) lookup(iosConfig, key) : map;
    }

    public JsonObject getJsonObject(String key) {
        JsonObject jsonObj = null;
        Map<String, Object> map = getMap(key);
        if (map != null) {
            // The anonymous subclass records HashMap<String, Object> as the target type.
            Type mapType = new TypeToken<HashMap<String, Object>>() {}.getType();
            jsonObj = JsonUtils.toJsonObjectOf(map, mapType);
        }
        return jsonObj;
    }

    /**
     * Renames feature keys in place. Keys starting with subscription or product keep their names,
     * and others get the .prod. prefix, e.g. ads becomes .prod.ads. Keys already starting with a
     * dot and the two flags are skipped, so a repeat call does not prefix twice.
     */
    public TypedMap getFeatures() {
        TypedMap result = null;
        Map<String, Object> features = getMap("features");
        if (features != null) {
            // Loops over a copy of the keys because the loop removes and re-adds entries.
            Set<String> keyset = new HashSet<>(features.keySet());
            for (String key : keyset) {
                // 'free' and 'authenticationRequired' are left unchanged
                if (key.equals("free") || key.equals("authenticationRequired")) {
                    continue;
                }
                if (!key.startsWith(".")) {
                    Object obj = features.get(key);
                    features.remove(key);
                    boolean isSubscriptionFeature = key.startsWith("subscription") || key.startsWith("product");
                    if (!isSubscriptionFeature) {
                        key = String.format(".prod.%s", key);
                    }
                    features.put(key, obj);
                }
            }
            result = new TypedMap(features);
        }
        return result;
    }

    /**
     * Drops the two flags so only feature names remain; the order follows the HashSet, not the
     * config.
     */
    public List<String> getFeatureNames() {
        List<String> result = null;
        TypedMap features = getFeatures();
        if (features != null) {
            Set<String> keys = features.getKeys();
            keys.remove("free");
            keys.remove("authenticationRequired");
            result = new ArrayList<>(keys);
        }
        return result;
    }
}
