/*
 * Sends Google Analytics hits driven by the "google" config section and by per-call JSON
 * instructions. initialize builds the Tracker from propertyId and sends one screen view carrying
 * any configured custom dimensions; onContextStart opens a new session; track turns a merged
 * instruction object into a screen view or an event hit. Every hook checks enabled, so tracker is
 * used only after a successful initialize.
 */
package com.valteno.android.analytics;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;

import java.util.Set;

import com.google.gson.JsonObject;

/**
 * Uses Google analytics service to track application events.
 */
public class GoogleTracker extends AnalyticsTracker {
    private Tracker tracker;

    public boolean initialize(Application app, JsonObject baseData) {
        data = JsonUtils.getJsonObject(baseData, "google");
        // Enabled whenever the google section exists, even when propertyId is absent.
        enabled = (data != null);
        if (enabled) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(app.getApplicationContext());

            // The library also reports activity screens by itself, in addition to the explicit
            // hits below.
            googleAnalytics.enableAutoActivityReports(app);
            tracker = googleAnalytics.newTracker(JsonUtils.getString(data, "propertyId"));

            JsonObject customDimensions = JsonUtils.getJsonObject(data, "customVariables");
            if (customDimensions != null) {
                Set<String> interestedDimensions = JsonUtils.keySet(customDimensions);
                HitBuilders.ScreenViewBuilder trackingBuilder = new HitBuilders.ScreenViewBuilder();

                int counter = 0;

                for (String key: interestedDimensions) {
                    String value = JsonUtils.getString(customDimensions, key);

                    // Indexes start at 1 and follow keySet order: {"a":"x","b":"y"} gives
                    // dimension 1 = "x" and dimension 2 = "y", so reordering the config renumbers
                    // the dimensions.
                    trackingBuilder.setCustomDimension(++counter, value);
                }

                // Always send data when custom dimensions are enabled
                tracker.send(trackingBuilder.build());
            }
        }

        return enabled;
    }

    @Override
    public String getName() {
        return "google";
    }

    @Override
    public void onContextStart(Context context) {
        if (enabled) {
            HitBuilders.ScreenViewBuilder trackingBuilder = new HitBuilders.ScreenViewBuilder();
            // Marks this hit as the start of a new session.
            trackingBuilder.setNewSession();
            tracker.send(trackingBuilder.build());
        }
    }

    @Override
    public void onContextStop(Context context) {

    }

    @Override
    public void track(JsonObject data, JsonObject variables) {
        if (enabled) {
            // Placeholders in the instruction values are replaced from variables first, e.g.
            // pageName "home/$user" with {"$user":"42"} becomes "home/42".
            data = mergeData(variables, data);
            String trackType = JsonUtils.getString(data, "track");
            // Only "page" and "event" produce a hit; any other or missing track value sends
            // nothing.
            if (!StringUtils.isEmptyOrNull(trackType)) {
                if (trackType.equals("page")) {
                    String pageName = JsonUtils.getString(data, "pageName");
                    // The screen name stays set on the Tracker for later hits too, not only this
                    // screen view.
                    tracker.setScreenName(pageName);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                } else if (trackType.equals("event")) {
                    String eventName = JsonUtils.getString(data, "eventName");
                    String actionName = JsonUtils.getString(data, "actionName");
                    String labelName = JsonUtils.getString(data, "labelName");
                    Long value = JsonUtils.getLong(data, "value");
                    HitBuilders.EventBuilder trackingBuilder = new HitBuilders.EventBuilder();

                    trackingBuilder.setCategory(eventName);
                    trackingBuilder.setAction(actionName);
                    trackingBuilder.setLabel(labelName);
                    if (value != null) {
                        trackingBuilder.setValue(value);
                    }

                    tracker.send(trackingBuilder.build());
                }
            }
        }
    }
}
