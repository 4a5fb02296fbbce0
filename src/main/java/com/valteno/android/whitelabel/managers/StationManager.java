package com.valteno.android.whitelabel.managers;

import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.AssetUtils;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.LogUtils;
import com.valteno.android.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import unnamed.AppConfig;
import unnamed.ContentLoader;
import com.google.gson.JsonObject;
import unnamed.Prefs;
import unnamed.RepeatingTask;
import unnamed.TypedMap;

@SuppressWarnings("unchecked")

/**
 * Handle loading station settings from local file or remote url.
 */
public final class StationManager extends Observable implements Runnable {

	// Station Manager is a singleton that handles configuration and
	// change notifications across all the app activities
	private static StationManager sInstance;

	private boolean enabled = true;

	/**
	 * The station identifier, or null if it hasn't been set yet.
	 */
	private String stationId;

	// The data source retrieves json content from local and remote files
	private ContentLoader stationSource;

	/** The current station configuration */
	private TypedMap config;

	/** The timer task is used to trigger periodic config refresh */
	private RepeatingTask refreshTimer;

	/** This is the periodic update interval */
	private long refreshInterval;

	private StationManager() {
	}

	public static synchronized StationManager getInstance() {
		if (sInstance == null) {
			sInstance = new StationManager();
			sInstance.init();
		}
		return sInstance;
	}

	private void init() {
		refreshTimer = null;
		refreshInterval = 10 * DateTimeUtils.MILLIS_PER_MINUTE;
		config = null;

		setupConfigObserver();
		loadStationId();
		loadCachedConfig();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private void loadStationId() {
		String prefId = Prefs.getString("MEDIA_STATION_ID");
		if (prefId == null) {
			prefId = AppConfig.getInstance().getString("defaultStationId");
		}
		if (StringUtils.hasText(prefId)) {
			setStationId(prefId);
		}
	}

	// Setup the remote content loader
	// Set a callback for receiving config updates
	private void setupConfigObserver() {
		stationSource = new ContentLoader();
		stationSource.setEnabled(true);
		stationSource.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object object) {
				if (object != null) {
					JsonObject json = (JsonObject) object;
					Map<String, Object> compare = JsonUtils.toMap(json);
					if (compare != null && !compare.equals(config)) {
						config = new TypedMap(compare);
						Prefs.putString(json.toString(), "jsonconfig_2");
						Prefs.apply();
						// notify anyone interested
						setChanged();
						notifyObservers();
					}
				}
			}
		});
	}

	private void loadCachedConfig() {
		String json = Prefs.getString("jsonconfig_2");
		// The local asset is used as a default
		if (json == null) {
			byte[] assetBytes = AssetUtils.readAssetBytes("plist/default.json");
			json = new String(assetBytes);
		}
		if (json != null) {
			Map<String, Object> map = JsonUtils.toMap(JsonUtils.parseJsonObject(json));
			if (map != null) {
				config = new TypedMap(map);
			}
		}
	}

	public Map<String, Object> getConfigMap() {
		return config;
	}

	public TypedMap getRootConfig() {
		return config;
	}

	public TypedMap getPersistentData() {
		Map<String, Object> map = config != null ? (Map<String, Object>) config.get("persistentData") : null;
		return map != null ? new TypedMap(map) : null;
	}

	public List<Object> getSections() {
		return config != null ? (List<Object>) config.get("sections") : null;
	}

	public TypedMap getSection(int section) {
		List<Object> sections = getSections();
		Map<String, Object> map = sections != null ? (Map<String, Object>) sections.get(section) : null;
		return map != null ? new TypedMap(map) : null;
	}

	public String getRootInterface() {
		String rootInterface = null;
		if (config != null) {
			rootInterface = config.getString("rootInterface");
		}
		if (rootInterface == null) {
			AppConfig bundleConfig = AppConfig.getInstance();
			rootInterface = bundleConfig.getString("rootInterface");
		}
		if (!StringUtils.hasText(rootInterface)) {
			// if the root is not found in config, we default to the side bar
			rootInterface = "sidebar";
		}
		return rootInterface;
	}

	public void setStationId(String stationId) {
		LogUtils.debug("setStationIdentifier: + " + stationId);
		if (stationId == null || !stationId.equals(this.stationId)) {
			this.stationId = stationId;
			stationSource.setLocationCode(this.stationId);
			if (this.stationId == null) {
				refreshTimer = null;
				config = null;
				stationSource.loadDefaultContent();
			}
			else {
				if (refreshTimer == null) {
					refreshTimer = new RepeatingTask(this, refreshInterval, 0L, false);
				}
				stationSource.refresh(true);
			}
			Prefs.putString(this.stationId, "MEDIA_STATION_ID");
			Prefs.apply();
			PushAlertManager.getInstance().confirmStation(this.stationId, null);
		}
	}

	/**
	 * The runnable is invoked by the repeating task.
	 * Remote content refresh.
	 */
	@Override
	public void run() {
		if (stationSource != null) {
			stationSource.refresh(false);
		}
	}
}
