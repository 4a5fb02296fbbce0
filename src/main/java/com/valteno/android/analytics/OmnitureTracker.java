/*
 * Reports states, actions and media sessions to the Adobe Mobile library from per-call JSON
 * instructions and the "omniture" config section. initialize resolves a platform name and prepares
 * persistent context data; track then builds context data in a fixed order (substitute variables,
 * add persistent data, stamp the previous page name) before trackOmniture dispatches on the track
 * type. lastPageName carries state between calls and only page tracks update it.
 */
package com.valteno.android.analytics;

import android.app.Activity;
import android.app.Application;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Media;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.ScreenUtils;
import com.valteno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.JsonObject;

/**
 * Uses Omniture analytics service to track application events.
 */
public class OmnitureTracker extends AnalyticsTracker {
    private ArrayList<String> keysToTrack;
    private String lastPageName;
    private JsonObject persistentData;
    private String platformName;

    public boolean initialize(Application app, JsonObject baseData) {
        data = JsonUtils.getJsonObject(baseData, "omniture");
        enabled = (data != null);
        if (enabled) {
            // Tablets and phones can have different names; a missing or empty value falls back to
            // "android", so platformName is never null once enabled.
            String platformKey = ScreenUtils.isTablet() ? "androidTabletPlatformName" : "androidPhonePlatformName";
            platformName = JsonUtils.getString(data, platformKey);
            if (StringUtils.isEmptyOrNull(platformName)) {
                platformName = "android";
            }
            keysToTrack = JsonUtils.getStringList(data, "lastPageToKeys");
            persistentData = JsonUtils.getJsonObject(data, "persistentData");
            if ((persistentData != null) && (platformName != null)) {
                JsonObject temp = new JsonObject();
                temp.addProperty("$platform", platformName);
                // Substitutes $platform into the persistent values once, at setup: with platform
                // name "android", {"channel":"$platform-app"} becomes "android-app".
                persistentData = mergeData(temp, persistentData);
            }
        }

        return enabled;
    }

    @Override
    public String getName() {
        return "omniture";
    }

    @Override
    public void onStart(Activity activity) {
        if (enabled) {
            Config.setContext(activity.getApplicationContext());
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (enabled) {
            Config.collectLifecycleData(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (enabled) {
            Config.pauseCollectingLifecycleData();
        }
    }

    private JsonObject applyPlatform(JsonObject data) {
        if (platformName != null) {
            // Adds to the caller's object in place, so the shared variables from
            // AnalyticsManager.trackData keep $platform afterwards.
            data.addProperty("$platform", platformName);
        }

        return data;
    }

    private void applyPersistentData(JsonObject data) {
        if (data != null) {
            for (String key : JsonUtils.keySet(persistentData)) {
                // Persistent values overwrite same-named keys that came with the call.
                data.add(key, persistentData.get(key));
            }
        }
    }

    private void trackOmniture(String track, String name, JsonObject data, JsonObject contextData) {
        // All four must be non-null, so an instruction without contextData sends nothing of any
        // type.
        if ((track != null) && (name != null) &&
            (data != null) && (contextData != null)) {
            HashMap<String, Object>mappedData = JsonUtils.toMap(contextData);

            if (track.equals("page")) {
                // Stored here; later tracks write it into the keysToTrack keys.
                lastPageName = name;
                Analytics.trackState(name, mappedData);
            } else if (track.equals("event")) {
                Analytics.trackAction(name, mappedData);
            } else if (track.equals("media")) {
                // Read from the raw instruction, not from the variable-substituted context data.
                String mediaState = JsonUtils.getString(data, "mediaState");
                if ("open".equals(mediaState)) {
                    Media.open(Media.settingsWith(name, 0, "video", ""), new Media.MediaCallback() {
                        @Override
                        public void call(Object o) {
                        }
                    });
                } else if ("close".equals(mediaState)) {
                    // Closes by name, so the open and close instructions must resolve to identical
                    // names.
                    Media.close(name);
                }
            }
        }
    }

    @Override
    public void track(JsonObject data, JsonObject variables) {
        if (enabled) {
            variables = applyPlatform(variables);

            String name = JsonUtils.getString(data, "appState");
            if (name != null) {
                name = replaceVariables(variables, name);
            }
            JsonObject contextData = JsonUtils.getJsonObject(data, "contextData");
            if (contextData != null) {
                // When contextData is an empty object, mergeData returns variables itself, and the
                // additions below then land in the shared variables object.
                contextData = mergeData(variables, contextData);
            }
            String trackType = JsonUtils.getString(data, "track");

            applyPersistentData(contextData);

            if (((keysToTrack != null) && (keysToTrack.size() > 0)) && (contextData != null)) {
                for (String key : keysToTrack) {
                    // Runs before trackOmniture updates lastPageName, so a page track carries the
                    // previous page, not itself: after a page "home", the next call gets "home" in
                    // each listed key.
                    contextData.addProperty(key, lastPageName);
                }
            }

            trackOmniture(trackType, name, data, contextData);
        }
    }
}
