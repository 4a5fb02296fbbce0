package com.valteno.android.whitelabel.fragments.media;

import com.google.gson.JsonObject;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.ads.AdsManager;
import com.valteno.android.analytics.AnalyticsManager;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.whitelabel.gui.ItemPosition;
import com.valteno.android.whitelabel.managers.StationManager;
import com.valteno.android.whitelabel.managers.FeatureManager;

import java.io.Serializable;
import java.util.Map;

import unnamed.BaseFragment;
import unnamed.MediaListener;
import unnamed.TypedMap;

/**
 * Base for fragments driven by a media config map. The config comes from the "mediaConfig"
 * argument, from saved state, or from the root config under getMediaKey(), and it feeds analytics
 * and ads.
 */
public abstract class BaseMediaFragment extends BaseFragment {

    protected MediaListener listener;
    protected TypedMap mediaConfig;
    private boolean visible = true;
    private boolean animate = true;
    private ItemPosition overlay;

    /**
     * Helper to add mediaconfig data to a fragment's arguments
     */
    private static void putMediaConfig(Fragment fragment, TypedMap mediaConfig) {
        if (fragment != null && mediaConfig != null) {
            Bundle args = fragment.getArguments();

            if (args == null) {
                args = new Bundle();
            }

            args.putSerializable("mediaConfig", mediaConfig);
            fragment.setArguments(args);
        }
    }

    /**
     * Helper function to return a value from the fragment's arguments
     */
    private static String getMediaConfigValue(Fragment fragment, String key) {
        Bundle args = fragment.getArguments();

        if (args != null) {
            Serializable data = args.getSerializable("mediaConfig");

            if (data != null) {
                // A new TypedMap wraps the stored value on each call. The cast assumes a
                // Map<String, Object> was stored under "mediaConfig"; any other type throws
                // ClassCastException.
                TypedMap mediaConfig = new TypedMap((Map<String, Object>) data);
                return (String) mediaConfig.get(key);
            }
        }

        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveMediaConfig(outState);
    }

    protected void saveMediaConfig(Bundle outState) {
        if (outState != null) {
            outState.putSerializable("mediaConfig", mediaConfig);
        }
    }

    protected void restoreMediaConfig(Bundle savedInstanceState) {
        // Restores only when no config is loaded yet, so a config attached before
        // onActivityCreated wins over the saved one.
        if (savedInstanceState != null && mediaConfig == null) {
            Serializable data = savedInstanceState.getSerializable("mediaConfig");

            if (data != null) {
                mediaConfig = new TypedMap((Map<String, Object>) data);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so ads are shown again each time the fragment returns to the
        // foreground.
        loadAds();
    }

    /**
     * Send out appear events
     */
    @Override
    public void onResume() {
        super.onResume();

        // send out appear event
        trackEvent("appear");

        trackEvent("appearEvent");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        restoreMediaConfig(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public abstract String getMediaKey();

    /**
     * Set the listener for this fragment
     */
    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    public void setOverlay(ItemPosition overlay) {
        this.overlay = overlay;
    }

    public ItemPosition getOverlay() {
        return overlay;
    }

    public void hide() {
        visible = false;
    }

    public void hideSilently() {
        hide();
        animate = false;
    }

    public boolean isDisplayed() {
        return visible;
    }

    public String getTitle() {
        return getConfigValue("title");
    }

    public String getImage() {
        return getConfigValue("image");
    }

    public String getClassName() {
        return getConfigValue("class");
    }

    /**
     * Order matters: the arguments are written first so loadMediaConfig can read them, and
     * onConfigReady sees the loaded config. A null config leaves the arguments untouched.
     */
    public void attachMediaConfig(TypedMap mediaConfig) {
        BaseMediaFragment.putMediaConfig(this, mediaConfig);

        // load media config
        loadMediaConfig();

        // fire configReady callback
        onConfigReady();
    }

    private void loadMediaConfig() {
        // Load data from fragment arguments
        Bundle args = getArguments();

        // When arguments exist but hold no "mediaConfig", the root-config lookup is skipped and
        // mediaConfig keeps its previous value.
        if (args != null) {
            Serializable data = args.getSerializable("mediaConfig");

            if (data != null) {
                mediaConfig = new TypedMap((Map<String, Object>) data);
            }
        } else {
            // Otherwise look up the config by this fragment's media key
            String mediaKey = getMediaKey();
            TypedMap multiplexData = StationManager.getInstance().getRootConfig();

            if (multiplexData != null) {
                mediaConfig = multiplexData.getMap(mediaKey);
            }
        }

        // Update global analytics data
        if (mediaConfig != null) {
            // Each load replaces the global analytics data with this fragment's config.
            JsonObject globalData = JsonUtils.toJsonObject(mediaConfig);
            AnalyticsManager.getInstance().setGlobalData(globalData);
        }
    }

    /**
     * Callback so subclasses can do work after config data is ready
     */
    protected void onConfigReady() {
    }

    public TypedMap getMediaConfig() {
        return mediaConfig;
    }

    public JsonObject getAnalyticsData() {
        return mediaConfig == null ? null : JsonUtils.toJsonObject(mediaConfig);
    }

    public void setMediaConfig(final TypedMap config) {
        this.mediaConfig = config;
    }

    /**
     * Returns the analytics object to be passed to AnalyticsManager
     */
    public JsonObject getAnalyticsMeta() {
        return mediaConfig.getJsonObject("analytics");
    }

    public void trackEvent(final String event) {
        if (mediaConfig != null) {

            JsonObject analyticsMeta = getAnalyticsMeta();

            if (analyticsMeta != null) {
                AnalyticsManager.getInstance().trackData(event, analyticsMeta, null);
            }
        }
    }

    public void trackEventData(final String event, final JsonObject data) {
        if (mediaConfig != null) {

            JsonObject analyticsMeta = getAnalyticsMeta();

            if (analyticsMeta != null) {
                AnalyticsManager.getInstance().trackData(event, analyticsMeta, data);
            }
        }
    }

    public String getConfigValue(String key) {
        TypedMap cfg = getMediaConfig();
        // Prefers the loaded config and reads the arguments until one is loaded. A value that is
        // not a String throws ClassCastException.
        return cfg != null ? (String) cfg.get(key) : BaseMediaFragment.getMediaConfigValue(this, key);
    }

    public String appendTitle(String baseTitle) {
        String name = getTitle();
        // A null title appends nothing, so "Weather: " plus title "Radar" gives "Weather: Radar",
        // and with no title it stays "Weather: ".
        String title = String.format("%s%s", baseTitle, name == null ? "" : name);
        return title;
    }

    public void loadAds() {
        // Ads need both the feature flag to allow them and an "ads" map in the config. They are
        // placed into R.id.adViewLayout.
        boolean showAds = !FeatureManager.getInstance().isHideAds();
        TypedMap cfg = getMediaConfig();

        if (cfg != null && showAds) {
            Map<String, Object> ads = (Map<String, Object>) cfg.get("ads");

            if (ads != null) {
                AdsManager.getInstance().show(getActivity(), this, R.id.adViewLayout, ads);
            }
        }
    }
}
