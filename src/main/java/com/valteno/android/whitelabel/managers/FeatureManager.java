/*
 * Works out which premium features the user currently has and keeps push alerts, background
 * tracking, lightning and location limits in step with them. applySettings merges the "free"
 * feature map with the maps of every purchased product and, when logged in, the
 * "authenticationRequired" map, then refreshFeatures copies the result into the boolean and list
 * fields that the getters read. Store fetches, message events and the login broadcast re-run this
 * with postApply true, so server subscriptions are updated for each changed flag. A reload event
 * and the first run in init pass false, which updates only local state and preferences. Failed
 * server calls are retried on the main handler every five minutes.
 */
package com.valteno.android.whitelabel.managers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valteno.android.location.LocationManager2;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.store.StoreHelper;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.LogUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.utils.ThreadUtils;
import com.valteno.android.whitelabel.application.AppKeys;
import com.valteno.android.whitelabel.application.WHTApplication;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppConfig;
import unnamed.EventBusHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.LightningFeed;
import unnamed.LightningTiming;
import unnamed.MessageEvent;
import unnamed.Prefs;
import unnamed.ReloadEvent;
import unnamed.StoreFetchedEvent;
import com.google.gson.reflect.TypeToken;
import unnamed.TypedMap;
import unnamed.WeatherAlerts;
import unnamed.ClearEvent;

/**
 * Class for managing an in-app purchase feature
 */
public final class FeatureManager {

    /**
     * Created lazily by getInstance, which also runs init once, so every caller shares the same
     * store helper and feature state.
     */
    private static FeatureManager instance;

    private StoreHelper mStore;

    /**
     * NONE has no config key, and isEnabled, featureKey and isFeatureEnabled all treat it as a
     * feature that is never on.
     */
    public enum Feature {
        NONE,
        ALERT_TYPES,
        ALL_ALERTS,
        NUM_LOCATIONS,
        FORECAST_AUDIO,
        ALERT_AUDIO,
        BACKGROUND_TRACKING,
        MAP_LAYERS,
        LIGHTNING,
        HEAVY_RAIN,
        TROPICAL_THREAT,
        HIDE_ADS
    }

    /**
     * Merged feature map from the last applySettings; it starts empty and refreshFeatures reads
     * every flag from it.
     */
    private TypedMap settings;

    private boolean mapLayers;
    private boolean hideAds;
    private boolean lightning;
    private boolean backgroundTracking;
    private boolean alertAudio;
    private boolean forecastAudio;
    private boolean allAlerts;
    private boolean heavyRainAlerts;
    private boolean tropicalThreatAlerts;

    private boolean polygonAlerts;

    private List<String> alertTypes;
    private int numLocations;

    /**
     * Set to true by applySettings as soon as any configured product is purchased and never set
     * back to false here.
     */
    private boolean elite;

    /**
     * A login broadcast re-runs the merge with postApply true, so features granted by
     * "authenticationRequired" reach the push server.
     */
    private BroadcastReceiver featureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applySettings(true);
        }
    };

    private FeatureManager() {
        // Nothing to do
    }

    /**
     * Synchronized so that two threads asking at once cannot each build and init a separate
     * instance.
     */
    public static synchronized FeatureManager getInstance() {
        if (instance == null) {
            instance = new FeatureManager();
            instance.init();
        }
        return instance;
    }

    /**
     * Order matters: the store must exist before applySettings calls mStore.isPurchased, and the
     * receiver is registered before the first apply so a later login is not missed.
     */
    private void init() {
        settings = new TypedMap();

        String alertApiKey = AppKeys.alertApiKey;
        if (StringUtils.hasText(alertApiKey)) {
            PushAlertManager.getInstance().setDeviceToken(alertApiKey);
        }

        initStore();

        IntentUtils.registerLocalReceiver(featureReceiver, new IntentFilter(LoginManager.LOGIN_ACTION));

        applySettings(false);
    }

    /**
     * queryProducts looks up every configured feature product; registering on the event bus lets
     * the resulting StoreFetchedEvent re-apply settings once purchases are known.
     */
    private void initStore() {
        String key = AppConfig.getInstance().getString("googlePlayPublicKey");
        Context context = AppResources.getContext();
        mStore = new StoreHelper(context, key);
        mStore.startSetup();
        OkHttpClient httpClient = LocationManager2.getInstance().getHttpClient();
        String packageName = AppUtils.getAppPackageName();
        List<String> featureNames = AppConfig.getInstance().getFeatureNames();

        mStore.setPackageName(packageName);
        mStore.queryProducts(httpClient, null, featureNames);

        EventBusHelper.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreFetchedEvent event) {
        applySettings(true);
    }

    /**
     * A reload re-reads the config without postApply, so it changes local flags but sends no
     * subscription updates to the push server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadEvent event) {
        applySettings(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        applySettings(true);
    }

    /**
     * Returns the Google Play inventory helper
     * @return helper
     */
    public StoreHelper getStore() {
        return mStore;
    }

    /** Whether the essentials pack, the one that upgrades the sidebar's title, is owned. */
    public boolean isEssentialsPurchased() {
        return mStore.isPurchased(".prod.essentialspack");
    }

    public boolean isMapLayers() {
        return mapLayers;
    }

    public boolean isHideAds() {
        return hideAds;
    }

    public boolean isLightning() {
        return lightning;
    }

    public boolean isBackgroundTracking() {
        return backgroundTracking;
    }

    public boolean isAlertAudio() {
        return alertAudio;
    }

    public boolean isForecastAudio() {
        return forecastAudio;
    }

    public boolean isAllAlerts() {
        return allAlerts;
    }

    public boolean isHeavyRainAlerts() {
        return heavyRainAlerts;
    }

    public boolean isTropicalThreatAlerts() {
        return tropicalThreatAlerts;
    }

    public boolean isPolygonAlerts() {
        return polygonAlerts;
    }

    public List<String> getAlertTypes() {
        return alertTypes;
    }

    public int getNumLocations() {
        return numLocations;
    }

    public boolean isElite() {
        return elite;
    }

    /** Whether the user has the feature now (from the free pack, purchases or login). */
    public boolean isEnabled(Feature feature) {
        // Relies on refreshFeatures having run, because it replaces a null alertTypes with an
        // empty list; NUM_LOCATIONS counts as on for any positive limit.
        switch (feature) {
            case ALERT_TYPES:
                return !alertTypes.isEmpty();
            case ALL_ALERTS:
                return isAllAlerts();
            case NUM_LOCATIONS:
                return numLocations > 0;
            case FORECAST_AUDIO:
                return isForecastAudio();
            case ALERT_AUDIO:
                return isAlertAudio();
            case BACKGROUND_TRACKING:
                return isBackgroundTracking();
            case MAP_LAYERS:
                return isMapLayers();
            case LIGHTNING:
                return isLightning();
            case HEAVY_RAIN:
                return isHeavyRainAlerts();
            case TROPICAL_THREAT:
                return isTropicalThreatAlerts();
            case HIDE_ADS:
                return isHideAds();
            default:
                return false;
        }
    }

    /** Whether the device is registered with the alerts server, so that pushes reach it. */
    public boolean isNotificationsEnabled() {
        return PushAlertManager.getInstance().isRegistered();
    }

    /** Whether any polygon, heavy rain or tropical threat alerts are on. */
    public boolean isAlertsEnabled() {
        return isPolygonAlerts() || isHeavyRainAlerts() || isTropicalThreatAlerts();
    }

    /**
     * Returns whether a not yet purchased product would unlock the given feature
     * @param feature feature to check
     * @return feature can be unlocked by a purchase
     */
    public boolean isFeatureEnabled(Feature feature) {
        // featureKey never returns null, so for any feature other than NONE the search always
        // runs.
        String key = featureKey(feature);
        boolean result = false;

        if (feature != Feature.NONE && key != null) {
            TypedMap features = AppConfig.getInstance().getFeatures();

            // Only packs the user does not own are checked, and the loop stops at the first one
            // that unlocks the feature. For example, with numLocations at 3 and an unowned pack
            // giving 5, NUM_LOCATIONS returns true.
            for (String productId : AppConfig.getInstance().getFeatureNames()) {
                if (mStore.isPurchased(productId)) continue;

                TypedMap pack = features.getMap(productId);
                if (pack == null) continue;

                switch (feature) {
                    case NONE:
                        result = false;
                        break;

                    case HIDE_ADS:
                        result = pack.getBooleanOrDefault(key, false);
                        break;

                    case MAP_LAYERS:
                        // A pack counts only if it grants the flag and the user does not already
                        // have it; HIDE_ADS above skips the second check.
                        if (pack.getBooleanOrDefault(key, false) && !mapLayers) {
                            result = true;
                        }
                        break;

                    case BACKGROUND_TRACKING:
                        if (pack.getBooleanOrDefault(key, false) && !backgroundTracking) {
                            result = true;
                        }
                        break;

                    case ALERT_AUDIO:
                        if (pack.getBooleanOrDefault(key, false) && !alertAudio) {
                            result = true;
                        }
                        break;

                    case FORECAST_AUDIO:
                        if (pack.getBooleanOrDefault(key, false) && !forecastAudio) {
                            result = true;
                        }
                        break;

                    case ALL_ALERTS:
                        if (pack.getBooleanOrDefault(key, false) && !allAlerts) {
                            result = true;
                        }
                        break;

                    case HEAVY_RAIN:
                        if (pack.getBooleanOrDefault(key, false) && !heavyRainAlerts) {
                            result = true;
                        }
                        break;

                    case TROPICAL_THREAT:
                        if (pack.getBooleanOrDefault(key, false) && !tropicalThreatAlerts) {
                            result = true;
                        }
                        break;

                    case ALERT_TYPES:
                        // Alert types count as unlockable whenever the pack has the key at all,
                        // even if its list is empty.
                        result = pack.containsKey(key);
                        break;

                    case LIGHTNING:
                        if (pack.getBooleanOrDefault(key, false) && !lightning) {
                            result = true;
                        }
                        break;

                    case NUM_LOCATIONS:
                        if (pack.getIntOrDefault(key, 0) > numLocations) {
                            result = true;
                        }
                        break;
                }
                if (result) {
                    break;
                }
            }

        }

        return result;
    }

    /**
     * Maps a feature to its key in the config feature maps. Only NONE reaches the default.
     */
    private String featureKey(Feature feature) {
        switch (feature) {
            case FORECAST_AUDIO:
                return "forecastAudio";

            case ALERT_AUDIO:
                return "alertAudio";

            case MAP_LAYERS:
                return "mapLayers";

            case BACKGROUND_TRACKING:
                return "backgroundTracking";

            case ALL_ALERTS:
                return "allAlerts";

            case LIGHTNING:
                return "lightning";

            case HEAVY_RAIN:
                return "heavyRainAlerts";

            case TROPICAL_THREAT:
                return "tropicalThreatAlerts";

            case HIDE_ADS:
                return "hideAds";

            case NUM_LOCATIONS:
                return "numLocations";

            case ALERT_TYPES:
                return "alertTypes";

            default:
                return "none";
        }
    }

    /**
     * Merges each purchased product's map into the free map, key by key. A new key is copied as
     * is; alertTypes lists are joined as a set, so free [a,b] plus [b,c] gives a, b and c in no
     * fixed order; numLocations takes the larger value with a floor of 1, so 2 and 5 give 5 and 0
     * and 0 give 1; any other key is ORed as a boolean.
     */
    private void applySettings(boolean postApply) {
        TypedMap features = AppConfig.getInstance().getFeatures();
        TypedMap premium = features.getMap("free");
        for (String productId : AppConfig.getInstance().getFeatureNames()) {
            if (mStore.isPurchased(productId)) {
                elite = true;

                LogUtils.debug("WHTFeatureManager - " + productId + " purchased");

                // getMap is used without a null check, so every feature name that is purchased is
                // expected to have its own map.
                TypedMap productFeatures = features.getMap(productId);

                // Accumulate data from all purchases in the store
                for (String key : productFeatures.keySet()) {
                    if (!premium.containsKey(key)) {
                        Object obj = productFeatures.get(key);
                        LogUtils.debug("WHTFeatureManager - adding key:value " + key + ":" + obj);
                        premium.put(key, productFeatures.get(key));
                    }
                    else if (key.equals("alertTypes")) {
                        List<String> alertTypes = premium.getStringList(key);
                        Set<String> set = new HashSet<>();
                        set.addAll(alertTypes);
                        set.addAll(productFeatures.getStringList(key));
                        premium.put(key, new ArrayList<>(set));
                    }
                    else if (key.equals("numLocations")) {
                        Integer n1 = premium.getInteger(key);
                        Integer n2 = productFeatures.getInteger(key);
                        Integer n3 = Math.max(n1, n2);
                        n3 = Math.max(1,n3);
                        premium.put(key, n3);
                    }
                    else {
                        Boolean b1 = premium.getBoolean(key);
                        Boolean b2 = productFeatures.getBoolean(key);
                        premium.put(key, b1 || b2);
                    }
                }
            }
        }

        // Login features are applied last and overwrite merged values instead of combining with
        // them.
        if (LoginManager.getInstance().isLoggedIn())
        {
            // Apply settings for registered accounts
            TypedMap loginFeatures = features.getMap("authenticationRequired");
            if (loginFeatures != null)
            for (String key : loginFeatures.keySet()) {
                premium.put(key, loginFeatures.get(key));
            }
        }
        settings = premium;

        refreshFeatures(postApply);
    }

    /**
     * With no numLocations in the settings, the limit falls back to SettingsManager's maximum; the
     * preference is written only when the value changes.
     */
    private void updateNumLocations() {
        int oldValue = numLocations;
        int maxLocations = SettingsManager.getMaxNumberOfLocations();
        numLocations = settings.getIntOrDefault("numLocations", maxLocations);
        if (numLocations != oldValue) {
            Prefs.putInt(numLocations, "767c96368a6dc1388570c0184c57c7c3");
        }
    }

    /**
     * postApply decides whether server-side subscriptions follow each changed flag. Each old value
     * is captured before its field is reassigned so the update methods can compare old and new.
     */
    private void refreshFeatures(boolean postApply) {
        boolean oldAllAlerts = allAlerts;

        allAlerts = settings.getBooleanOrDefault("allAlerts", false);
        alertTypes = settings.getStringList("alertTypes");

        if (alertTypes == null) {
            alertTypes = new ArrayList<>();
        }

        // With all alerts on, the configured type list is replaced by the full list from the push
        // manager.
        if (allAlerts) {
            alertTypes = PushAlertManager.getInstance().getAlertList();
        }
        alertTypes.remove("zzz");

        if (postApply) {
            updateAllAlerts(oldAllAlerts);
        }

        updateNumLocations();

        forecastAudio = settings.getBooleanOrDefault("forecastAudio", false);
        alertAudio = settings.getBooleanOrDefault("alertAudio", false);

        boolean oldTracking = backgroundTracking;
        backgroundTracking = settings.getBooleanOrDefault("backgroundTracking", false);
        mapLayers = settings.getBooleanOrDefault("mapLayers", false);
        hideAds = settings.getBooleanOrDefault("hideAds",false);

        boolean oldPolygonAlerts = polygonAlerts;
        polygonAlerts = settings.getBooleanOrDefault("polygonAlerts", false);
        if (postApply) {
            updatePolygonAlerts(oldPolygonAlerts);
        }

        boolean oldLightning = lightning;
        lightning = settings.getBooleanOrDefault("lightning", false);
        LightningFeed.setActive(lightning);
        if (postApply) {
            updateLightning(oldLightning);
        }

        boolean oldHeavyRain = heavyRainAlerts;
        heavyRainAlerts = settings.getBooleanOrDefault("heavyRainAlerts", false);
        if (postApply) {
            updateHeavyRain(oldHeavyRain);
        }

        boolean oldTropicalThreat = tropicalThreatAlerts;
        tropicalThreatAlerts = settings.getBooleanOrDefault("tropicalThreatAlerts", false);
        if (postApply) {
            updateTropicalThreat(oldTropicalThreat);
        }

        // Polling runs while at least one of the three server alert kinds is on. Any kind of alert
        // also turns on push in LocationManager2, but only when an Application is available.
        WeatherAlerts.setPollingEnabled(polygonAlerts || heavyRainAlerts || tropicalThreatAlerts);
        if (alertTypes.size() > 0 || lightning || polygonAlerts || heavyRainAlerts || tropicalThreatAlerts) {
            Application application = AppUtils.getApplication();
            if (application != null) {
                String alertApiKey = AppKeys.alertApiKey;
                LocationManager2.getInstance().setPushEnabled(true, alertApiKey, (WHTApplication) application);
                if (!backgroundTracking) {
                    Prefs.putBoolean(false, "backgroundTracking");
                }
            }
        }

        boolean stationBackgroundTracking = AppConfig.getInstance().getBoolean("backgroundTrackingOn");
        // The tracking preference is set to true only if the feature is owned and the station
        // config also turns tracking on.
        if (backgroundTracking && stationBackgroundTracking) {
            Prefs.putBoolean(true, "backgroundTracking");
        }

        if (postApply) {
            updateBackgroundTracking(oldTracking);
        }

        // The device stays registered for push while at least one alert feature, background
        // tracking or a non-empty alert type list is active; setPushEnabled and unregister run
        // only when that differs from the current registration.
        boolean shouldRegister = true;
        if (!allAlerts &&
            !backgroundTracking &&
            !lightning &&
            !polygonAlerts &&
            !heavyRainAlerts &&
            !tropicalThreatAlerts &&
            (alertTypes == null || alertTypes.size() == 0)) {
            shouldRegister = false;
        }

        if (shouldRegister != PushAlertManager.getInstance().isRegistered()) {
            PushAlertManager.getInstance().setPushEnabled(shouldRegister);
            if (!shouldRegister) {
                PushAlertManager.getInstance().unregister(null);
            }
        }

        // Commits every Prefs write above in one step before ClearEvent is published.
        Prefs.apply();

        ClearEvent.publish();
    }

    /**
     * Called with the previous lightning value and compared with the current field. When lightning
     * was on and is now off, it fetches status and then settings, retrying only if the settings
     * fetch fails; when it was off and is now on, it sends the LightningTiming start and end times
     * and retries on failure.
     */
    private void updateLightning(final boolean enabled) {
        final PushAlertManager pushManager = PushAlertManager.getInstance();

        if (enabled && !lightning) {
            pushManager.fetchStatus(new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject status, IOException e) {
                    if (status != null) {
                        pushManager.fetchSettings(new PushAlertManager.ResultCallback() {
                            @Override
                            public void onResult(JsonObject settings, IOException e) {
                                if (e != null) {
                                    retryLightning(enabled);
                                }
                            }
                        });
                    }
                }
            });
        }
        else if (!enabled && lightning) {
            int startTime = LightningTiming.getStartTime();
            int endTime = LightningTiming.getEndTime();
            pushManager.setTimeRange(startTime, endTime, new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject status, IOException e) {
                    if (e != null) {
                        retryLightning(enabled);
                    }
                }
            });
        }
    }

    private void retryLightning(final boolean enabled) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateLightning(enabled);
            }
        };

        // 60000 * 5 ms is 300000 ms, a five-minute delay. The retry passes the same old value, so
        // if the field has changed back by then, neither branch matches and nothing is sent.
        ThreadUtils.getMainHandler().postDelayed(runnable, 60000 * 5);
    }

    /**
     * Called with the previous value. A switch from on to off deletes the "WDT_HEAVY_RAIN"
     * location and retries on failure, while a switch from off to on updates its alert settings
     * with no callback, so that call is never retried.
     */
    private void updateHeavyRain(final boolean enabled) {
        final PushAlertManager pushManager = PushAlertManager.getInstance();

        if (enabled && !heavyRainAlerts) {
            pushManager.deleteLocation("WDT_HEAVY_RAIN", new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject settings, IOException e) {
                    if (e != null) {
                        retryHeavyRain(enabled);
                    }
                }
            });
        }
        else if (!enabled && heavyRainAlerts) {
            pushManager.updateAlertSettings("WDT_HEAVY_RAIN", null);
        }
    }

    private void retryHeavyRain(final boolean enabled) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateHeavyRain(enabled);
            }
        };
        ThreadUtils.getMainHandler().postDelayed(runnable, 60000 * 5);
    }

    /**
     * Same pattern as updateHeavyRain, applied to "WDT_TROPICAL_THREAT".
     */
    private void updateTropicalThreat(final boolean enabled) {
        final PushAlertManager pushManager = PushAlertManager.getInstance();

        if (enabled && !tropicalThreatAlerts) {
            pushManager.deleteLocation("WDT_TROPICAL_THREAT", new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject settings, IOException e) {
                    if (e != null) {
                        retryTropicalThreat(enabled);
                    }
                }
            });
        }
        else if (!enabled && tropicalThreatAlerts) {
            pushManager.updateAlertSettings("WDT_TROPICAL_THREAT", null);
        }
    }

    private void retryTropicalThreat(final boolean enabled) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateTropicalThreat(enabled);
            }
        };
        ThreadUtils.getMainHandler().postDelayed(runnable, 60000 * 5);
    }

    /**
     * Writes the tracking preference only on a change: false when tracking is lost, and true when
     * it is gained and the station config also has "backgroundTrackingOn".
     */
    private void updateBackgroundTracking(boolean oldTracking) {
        if (oldTracking && !isBackgroundTracking()) {
            Prefs.putBoolean(false, "backgroundTracking");
        }
        if (!oldTracking && isBackgroundTracking()
                && AppConfig.getInstance().getBoolean("backgroundTrackingOn")) {
            Prefs.putBoolean(true, "backgroundTracking");
        }
    }

    /**
     * Updates the push alert subscriptions when the allAlerts feature changes
     * @param oldAllAlerts old allAlerts feature value
     */
    private void updateAllAlerts(final boolean oldAllAlerts) {
        final PushAlertManager pushManager = PushAlertManager.getInstance();
        // Nothing is sent until the device has a registration id, or when the flag has not
        // changed.
        if (pushManager.getRegistrationId() == null || (oldAllAlerts == allAlerts)) {
            return;
        }

        final Type type = new TypeToken<List<String>>(){}.getType();
        JsonArray removeLocations = new JsonArray();
        // Turning all alerts on sends the full alertTypes list, already replaced in
        // refreshFeatures; turning it off sends an empty array.
        JsonArray locations = allAlerts ? JsonUtils.toJsonArrayOf(alertTypes, type) : removeLocations;
        pushManager.updateLocations(locations, new PushAlertManager.ResultCallback() {
            @Override
            public void onResult(JsonObject result, IOException e) {
                if (e != null) {
                    retryAllAlerts(oldAllAlerts);
                }
            }
        });
    }

    private void retryAllAlerts(final boolean oldAllAlerts) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateAllAlerts(oldAllAlerts);
            }
        };
        ThreadUtils.getMainHandler().postDelayed(runnable, 60000 * 5);
    }

    /**
     * The halo type list is built before the branch, so a retry reads the push manager's current
     * types again. Losing polygon alerts adds these types as locations and retries on failure;
     * gaining them replaces the locations with no callback.
     */
    private void updatePolygonAlerts(final boolean oldPolygonAlerts) {
        final PushAlertManager pushManager = PushAlertManager.getInstance();
        JsonArray haloTypes = JsonUtils.toJsonArray(pushManager.getWeatherOpsHaloTypes());

        if (oldPolygonAlerts && !polygonAlerts) {
            pushManager.addLocations(haloTypes, new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException e) {
                    if (e != null) {
                        retryPolygonAlerts(oldPolygonAlerts);
                    }
                }
            });
        }
        else if (!oldPolygonAlerts && polygonAlerts) {
            pushManager.replaceLocations(haloTypes, null);
        }
    }

    /**
     * The parameter holds the previous value and hides the field of the same name; the retried
     * call compares it with the field at that later time.
     */
    private void retryPolygonAlerts(final boolean polygonAlerts) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updatePolygonAlerts(polygonAlerts);
            }
        };
        ThreadUtils.getMainHandler().postDelayed(runnable, 60000 * 5);
    }
}
