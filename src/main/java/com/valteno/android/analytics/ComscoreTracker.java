/*
 * Configures and starts the ComScoreAnalytics singleton from the "comscore" section of the
 * analytics config, then reports foreground and background transitions to it. initialize must run
 * first; until it returns true the lifecycle hooks do nothing.
 */
package com.valteno.android.analytics;

import android.app.Activity;
import android.app.Application;

import com.valteno.android.utils.JsonUtils;

import unnamed.ComScoreAnalytics;
import unnamed.ComScoreConfig;
import com.google.gson.JsonObject;

/**
 * Uses Comscore analytics service to track application events.
 */
public class ComscoreTracker extends AnalyticsTracker {

    public boolean initialize(Application app, JsonObject baseData) {
        data = JsonUtils.getJsonObject(baseData, "comscore");
        enabled = false;

        if (data != null) {
            String c2 = JsonUtils.getString(data, "C2");
            String secret = JsonUtils.getString(data, "secret");
            // C2 and secret are both required; if either is missing the tracker stays disabled and
            // AnalyticsManager does not keep it.
            enabled = ((c2 != null) && (secret != null));
            if (enabled) {
                final ComScoreConfig.Builder builder = new ComScoreConfig.Builder();

                builder.setPublisherId(c2);
                builder.setSecret(secret);

                // C4 is optional and is set on the builder only when present.
                String c4 = JsonUtils.getString(data, "C4");
                if (c4 != null) {
                    builder.setTag(c4);
                }

                final ComScoreConfig config = builder.build();

                ComScoreAnalytics comScoreAnalytics = ComScoreAnalytics.getInstance();
                comScoreAnalytics.configure(config);
                // Started with the application context, not the passed activity context.
                ComScoreAnalytics.start(app.getApplicationContext());
            }
        }

        return enabled;
    }

    @Override
    public String getName() {
        return "comscore";
    }

    @Override
    public void onResume(Activity activity) {
        if (enabled) {
            // Reached from AnalyticsManager.onActivityResume and onActivityPause, so each resume
            // is expected to be matched by a pause.
            ComScoreAnalytics.notifyEnterForeground();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (enabled) {
            ComScoreAnalytics.notifyExitForeground();
        }
    }

    @Override
    public void track(JsonObject data, JsonObject variables) {
    }
}
