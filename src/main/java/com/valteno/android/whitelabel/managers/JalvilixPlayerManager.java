/*
 * Wraps the Jalvilix video SDK as a singleton. The first successful getInstance configures the SDK
 * with Nielsen and ad-tag settings before creating it. SDK data and video events are forwarded to
 * dataListener and videoListener when those are set. pause and resume move a counter, and release
 * destroys the SDK only when that counter is zero, after which the next getInstance builds it
 * again.
 */
package com.valteno.android.whitelabel.managers;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSDKException;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

import unnamed.AppConfig;
import com.google.gson.JsonObject;

public class JalvilixPlayerManager implements JalvilixGlobals.JalvilixDataEventListener, JalvilixGlobals.JalvilixVideoEventListener {
	
	private static JalvilixPlayerManager instance;
	private JalvilixSDK sdk;
	private JalvilixGlobals.JalvilixDataEventListener dataListener;
	private JalvilixGlobals.JalvilixVideoEventListener videoListener;
	private int activeCount = 0;
	
	/**
	 * Returns true when the app config has an "analytics" object containing a "nielsen" object;
	 * configureNielsen applies the same test.
	 */
	public static boolean isNielsenEnabled() {
		JsonObject analytics = AppConfig.getInstance().getJsonObject("analytics");
		if (analytics != null) {
			JsonObject nielsen = JsonUtils.getJsonObject(analytics, "nielsen");
			return (nielsen != null);
		}
		return false;
	}
	
	/**
	 * A null url is ignored. Otherwise the dfp plugin is enabled and its adTagUrl is set, and each
	 * step is skipped when its part of the config is null.
	 */
	public static void setAdTagUrl(String url) {
		if (url != null) {
			JalvilixConfig config = JalvilixConfig.getInstance();
			if (config != null) {
				if (config.plugin != null) {
					config.plugin.enablePlugin(JalvilixConfig.Plugin.dfp);
				}
				if (config.dfp != null) {
					config.dfp.setDFPClientParam(JalvilixConfig.DFPClientParam.adTagUrl, url);
				}
			}
		}
	}
	
	private JalvilixPlayerManager() {
		// hide constructor
	}
	
	public synchronized static JalvilixPlayerManager getInstance() {
		if (instance == null) {
			instance = new JalvilixPlayerManager();
		}
		// initSdk runs on every call but does nothing while sdk exists, so calls after a failure
		// or a release retry creation.
		instance.initSdk();
		return instance;
	}
	
	/**
	 * Order matters: createNew must run before the Nielsen and ad tag settings are applied to
	 * JalvilixConfig.getInstance(), and the SDK is created last. On JalvilixSDKException sdk stays
	 * null, so the next getInstance tries again.
	 */
	private void initSdk() {
		if (sdk == null) {
			try {
				Context context = AppResources.getContext();
				String key = "YOUR_JALVILIX_ACCESS_KEY";
				String id = "YOUR_JALVILIX_SECRET_KEY";
				JalvilixConfig.createNew(context, key, id, new JSONObject());
				configureNielsen();
				applyAdTagFromConfig();
				this.sdk = JalvilixSDK.getInstance(context, this, this);
			} catch (JalvilixSDKException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void applyAdTagFromConfig() {
		// Takes "jalvilixAdTag" from the station config; if that key is missing, the value is null
		// and setAdTagUrl ignores it.
		Map<String,Object> stationConfig = StationManager.getInstance().getConfigMap();
		if (stationConfig != null) {
			String adTagUrl = (String)stationConfig.get("jalvilixAdTag");
			setAdTagUrl(adTagUrl);
		}
	}
	
	/**
	 * Enables the nielsentvr plugin and sets its app id, name and sf code from the "nielsen"
	 * config, with the app's version name as the version; nothing changes when the config is
	 * absent.
	 */
	private void configureNielsen() {
		JsonObject analytics = AppConfig.getInstance().getJsonObject("analytics");
		if (analytics != null) {
			JsonObject nielsen = JsonUtils.getJsonObject(analytics, "nielsen");
			if (nielsen != null) {
				String appId = JsonUtils.getString(nielsen, "appId");
				String publisher = JsonUtils.getString(nielsen, "appName");
				String version = AppUtils.getVersionName();
				String sfCode = JsonUtils.getString(nielsen, "sfCode");
				JalvilixConfig config = JalvilixConfig.getInstance();
				if (config != null) {
					if (config.plugin != null) {
						config.plugin.enablePlugin(JalvilixConfig.Plugin.nielsentvr);
					}
					JalvilixConfig.NielsenTVRConfig nielsenTVR = config.nielsenTVR;
					if (nielsenTVR != null) {
						nielsenTVR.setNielsenTVRParam(JalvilixConfig.NielsenParam.app_id, appId);
						nielsenTVR.setNielsenTVRParam(JalvilixConfig.NielsenParam.app_version, version);
						nielsenTVR.setNielsenTVRParam(JalvilixConfig.NielsenParam.app_name, publisher);
						nielsenTVR.setNielsenTVRParam(JalvilixConfig.NielsenParam.sf_code, sfCode);
					}
				}
			}
		}
		
	}
	
	public JalvilixSDK getSdk() {
		return sdk;
	}
	
	/**
	 * Returns null when there is no SDK or when the SDK call throws.
	 */
	public String getNielsenOptOutUrl() {
		String url = null;
		if (sdk != null) {
			try {
				url = sdk.analytics.getNielsenUserOptOutUrl();
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
		return url;
	}
	
	public void setNielsenOptOutUrl(String url) {
		if (sdk != null) {
			sdk.analytics.setNielsenUserOptOutUrl(url);
		}
	}
	
	@Override
	public boolean onDataEvent(JalvilixGlobals.DataEvent event, String jsonData, Bundle eventData) {
		// Returns false when no listener is set.
		return (this.dataListener != null ? this.dataListener.onDataEvent(event, jsonData, eventData) : false);
	}

	@Override
	public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle eventData) {
		return (this.videoListener != null ? this.videoListener.onVideoEvent(event, eventData) : false);
	}
	
	/**
	 * pause and resume must be balanced. For example, resume, resume, pause leaves activeCount at
	 * 1, so release keeps the SDK.
	 */
	public void pause() {
		activeCount--;
		if (sdk != null) {
			sdk.onPause();
		}
	}
	
	public void resume() {
		activeCount++;
		if (sdk != null) {
			sdk.onResume();
		}
	}
	
	public void release() {
		if (sdk != null) {
			// The SDK is destroyed and dropped only when there are no unbalanced resume calls.
			if (activeCount == 0) {
				sdk.onDestroy();
				sdk = null;
			}
		}
	}
	
}
