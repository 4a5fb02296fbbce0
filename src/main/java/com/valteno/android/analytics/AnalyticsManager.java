/*
 * Fans analytics calls out from one process-wide AnalyticsManager to a list of provider trackers
 * built from a JSON config. initialize tries Google, Omniture and Comscore in that order and keeps
 * only those whose own initialize returns true, and every later call walks the list in that order.
 * trackData picks, for each tracker, the config entry keyed by the call name plus the tracker
 * name, while onEvent hands every tracker the message payload as it is. Event-bus messages arrive
 * only between onActivityResume and onActivityPause, which register and unregister the manager.
 */
package com.valteno.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.adobe.mobile.Config;
import com.valteno.android.utils.JsonUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.EventBusHelper;
import unnamed.EventMessage;
import com.google.gson.JsonObject;

/**
 * Manages mobile app analytics. The initialize method takes a configuration JSON object
 * that is parsed to configure the available analytic libraries.
 * <p>
 * A call to trackState or trackData will find data (tracking instructions) that correspond to
 * trackers configured by the {@link #initialize(Application, JsonObject)} call. Each of the
 * trackers will apply their method of tracking to the provided data to produce a tracking
 * call to the provider.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;
    /**
     * Created by initTrackers inside getInstance, so it is never null once the instance exists;
     * its order is the order trackers are called in.
     */
    private ArrayList<AnalyticsTracker> trackers;
    private JsonObject globalData;
    private boolean mobileAppEnabled;

    private AnalyticsManager() {
    }

    /**
     * synchronized so two threads calling first cannot build two instances with separate tracker
     * lists.
     */
    public synchronized static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
            instance.initTrackers();
        }
        return instance;
    }

    private void initTrackers() {
        trackers = new ArrayList<>();
    }

    /**
     * Each call appends to trackers and nothing clears the list, so a second call adds another
     * copy of every enabled tracker. Null data leaves the list empty and every fan-out a no-op.
     */
    public void initialize(Application app, JsonObject data) {
        if (data != null) {
            GoogleTracker google = new GoogleTracker();

            if (google.initialize(app, data)) {
                trackers.add(google);
            }

            OmnitureTracker omniture = new OmnitureTracker();

            if (omniture.initialize(app, data)) {
                trackers.add(omniture);
            }

            ComscoreTracker comscore = new ComscoreTracker();

            if (comscore.initialize(app, data)) {
                trackers.add(comscore);
            }

            configureMobileAppTracker(app, data);
        }
    }

    private void configureMobileAppTracker(Context context, JsonObject data) {
        JsonObject trackerData = JsonUtils.getJsonObject(data, "mobileAppTracker");
        if (trackerData != null) {
            String advertiserId = JsonUtils.getString(trackerData, "advertiserID");
            String conversionKey = JsonUtils.getString(trackerData, "conversionKey");
            // Both values are required; if the mobileAppTracker section is missing the flag keeps
            // its earlier value, false by default.
            mobileAppEnabled = ((advertiserId != null) && (conversionKey != null));
            if (mobileAppEnabled) {
                Config.setContext(context);
            }
        }
    }

    public void onActivityStart(Activity activity) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onStart(activity);
        }

    }

    public void onActivityResume(Activity activity) {
        // Because registration happens here and is undone in onActivityPause, onEvent runs only
        // while an activity is resumed; the two calls must stay paired.
        EventBusHelper.register(this);

        for (AnalyticsTracker tracker : trackers) {
            tracker.onResume(activity);
        }
    }

    /**
     * Drives Adobe lifecycle collection from the mobileAppTracker flag alone, whether or not the
     * Omniture tracker was enabled.
     */
    public void onAdobeActivityResume(Activity activity) {
        if (mobileAppEnabled) {
            Config.collectLifecycleData(activity);
        }
    }

    public void onAdobeActivityPause(Activity activity) {
        if (mobileAppEnabled) {
            Config.pauseCollectingLifecycleData();
        }
    }

    public void onActivityPause(Activity activity) {
        EventBusHelper.unregister(this);

        for (AnalyticsTracker tracker : trackers) {
            tracker.onPause(activity);
        }
    }

    public void onContextStart(Context context) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onContextStart(context);
        }
    }

    public void onContextStop(Context context) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onContextStop(context);
        }
    }

    public void setGlobalData(JsonObject data) {
        globalData = data;
    }

    /**
     * Uses the object from setGlobalData as the per-name config; nothing is tracked until that has
     * been set.
     */
    public void trackState(String name) {
        if (globalData != null) {
            trackData(name, globalData, null);
        }
    }

    public void trackData(String name, JsonObject data, JsonObject variables) {
        if (data != null) {
            // Null variables become an empty object, so trackers never get null here. The one
            // baseVars object is passed to each tracker in turn, so one that adds to it
            // (OmnitureTracker adds $platform) changes what later trackers see.
            JsonObject baseVars = (variables == null) ? new JsonObject() : JsonUtils.copyJsonObject(variables);
            for (AnalyticsTracker tracker : trackers) {
                // For name "home" this looks up "home-google", "home-omniture" and
                // "home-comscore"; a tracker without its entry is skipped.
                JsonObject trackerData = JsonUtils.getJsonObject(data, String.format(Locale.getDefault(), "%s-%s", name, tracker.getName()));
                if (trackerData != null) {
                    tracker.track(trackerData, baseVars);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        // No per-tracker lookup here: every tracker receives the same data and extra objects.
        for (AnalyticsTracker tracker : trackers) {
            tracker.track(message.getData(), message.getExtra());
        }
    }
}
