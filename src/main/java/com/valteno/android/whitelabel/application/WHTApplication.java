/*
 * Starts up the app's shared services and answers the push library's questions about alert types
 * and locations. onCreate resets build flags and loads API keys before initialising push,
 * lightning timing, features, audio, ads and analytics (each only when its config section exists),
 * social logins and stations. onForeground and onBackground pair up location and analytics
 * registration. When push registration completes, onRegistered refreshes locations, sends alert
 * subscriptions once, confirms any saved station and pushes the lightning time range.
 * LightningTiming's registered flag is the shared state that keeps the subscription from being
 * resent after a success.
 */
package com.valteno.android.whitelabel.application;

import com.valteno.android.ads.AdsManager;
import com.valteno.android.analytics.AnalyticsManager;
import com.valteno.android.application.WDTBaseApplication;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.LocationSerializer;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.media.audio.AudioPlayer;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.managers.FeatureManager;
import com.valteno.android.whitelabel.managers.LoginManager;
import com.valteno.android.whitelabel.managers.SettingsManager;
import com.valteno.android.whitelabel.managers.StationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.FacebookSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.LightningTiming;
import unnamed.Prefs;
import unnamed.TwitterLoginManager;

public class WHTApplication extends WDTBaseApplication implements PushAlertManager.PushListener {

	@Override
	public void onCreate() {
		super.onCreate();

		// Order matters: loadApiKeys reads productionBuild, so the flags must be reset first.
		AppKeys.resetFlags();
		AppKeys.loadApiKeys();

		PushAlertManager.getInstance().init(this);
		LightningTiming.init(this);
		FeatureManager.getInstance();
		AudioPlayer.getInstance().init(this);

        // Load ads and analytics
        JsonObject adsConfig = AppConfig.getInstance().getJsonObject("ads");
        JsonObject analyticsConfig = AppConfig.getInstance().getJsonObject("analytics");

        // A config without an "ads" or "analytics" block simply skips that manager.
        if(adsConfig != null) {
            AdsManager.getInstance().init(adsConfig);
        }

        if(analyticsConfig != null) {
            AnalyticsManager.getInstance().initialize(this, analyticsConfig);
        }

        FacebookSession.init();
        TwitterLoginManager.getInstance();

        StationManager.getInstance();
	}

	@Override
	public Class<?> getLaunchClass() {
		return WHTMainActivity.class;
	}

	@Override
	public void onForeground() {
		super.onForeground();

        LocationManager2.getInstance().register(this);

        AnalyticsManager.getInstance().onContextStart(this);

	    // Credential checks are scheduled only when the settings define a login URL.
	    if(SettingsManager.hasLoginUrl()) {
            LoginManager.getInstance().scheduleCredentialCheck();
        }
	}

	@Override
	public void onBackground() {
		super.onBackground();

        // Undoes the register call made in onForeground.
        LocationManager2.getInstance().unregister(this);

        AnalyticsManager.getInstance().onContextStop(this);
	}

	@Override
	public JsonArray getAlertTypes() {
		// The feature-gated types are appended after the merged list, so they are sent whenever
		// their feature is on, whatever the default notifications say.
		JsonArray alerts = getMergedAlertList();

		if(FeatureManager.getInstance().isHeavyRainAlerts()) {
			alerts.add("WDT_HEAVY_RAIN");
		}
		if(FeatureManager.getInstance().isTropicalThreatAlerts()) {
			alerts.add("WDT_TROPICAL_THREAT");
		}

		return alerts;
	}

	public JsonArray getMergedAlertList() {
		List<String> defaultAlerts = SettingsManager.getDefaultNotifications();
		List<String> alertList = FeatureManager.getInstance().getAlertTypes();
		JsonArray alerts;
		// With no default notifications, every feature alert type is used as is.
		if(defaultAlerts == null || defaultAlerts.size() == 0) {
			alerts = JsonUtils.toJsonArray(alertList);
		} else {
			// Otherwise only types in both lists remain: defaults [A, B, C] and features [B, C, D]
			// give {B, C}. Because this is a HashSet, duplicates collapse and the output order is
			// not fixed.
			Set<String> filteredList = new HashSet<>(defaultAlerts);
			filteredList.retainAll(alertList);
			alerts = JsonUtils.toJsonArray(new ArrayList<>(filteredList));
		}

		return alerts;
	}

	@Override
	public JsonArray getLocations() {
		List<WDTLocation> trackedLocations = LocationManager2.getInstance().getLocations();
		return LocationSerializer.toJsonArray(trackedLocations);
	}

	@Override
	public void onRegistered() {
		// Location refresh runs with no callback, so its result is not awaited before
		// subscriptions are sent.
		LocationManager2.getInstance().refreshLocations(null);

		// This is a no-op once an earlier subscription update has succeeded.
		sendAlertSubscriptions();

        // Confirm selected station id, if any
        String stationId = Prefs.getString("MEDIA_STATION_ID");
        // A station is confirmed only if one was saved to prefs earlier.
        if(stationId != null) {
            PushAlertManager.getInstance().confirmStation(stationId, null);
        }

        if(FeatureManager.getInstance().isLightning()) {
            boolean requiresReg = AppConfig.getInstance().getBoolean("lightningRequiresRegistration");
            String token = LightningTiming.getDeviceToken();
            boolean isRegistered = StringUtils.isValidEmail(token);
            // The time range is sent when registration isn't required, or when the device token
            // passes the email check. For example, requiresReg true with a non-email token skips
            // it.
            if(!requiresReg || isRegistered) {
                int timeRange = LightningTiming.getTimeRange();
                PushAlertManager.getInstance().setTimeRange(timeRange, null, null);
            }
        }
	}

    @Override
    public void onMigrated() {

    }

    /**
     * Sends the current alert types with a location update. The registered flag is set only on a
     * callback without an exception, so a failed update is retried on the next call.
     */
    public void sendAlertSubscriptions() {
		// If a device subscription is needed and has not been sent yet
		if(!LightningTiming.isRegistered()) {
			JsonArray types = getAlertTypes();
			PushAlertManager.getInstance().updateLocations(types, new PushAlertManager.ResultCallback() {
				@Override
				public void onResult(JsonObject devObj, IOException ex) {
					if(ex == null) {
						LightningTiming.setRegistered(true);
					}
				}
			});
		}
	}
}
