/*
 * Static accessors that read settings from AppConfig or the station config, filling in defaults
 * where a value is missing.
 */
package com.valteno.android.whitelabel.managers;

import com.valteno.android.utils.StringUtils;

import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import com.google.gson.internal.LinkedTreeMap;
import unnamed.TypedMap;

public final class SettingsManager {
	
	public static int getPostcardStyle() {
		// Defaults to 1 when "postcardStyle" is not configured.
		return AppConfig.getInstance().getIntOrDefault("postcardStyle", 1);
	}
	
	public static String getPolygonAlertOwner() {
		return AppConfig.getInstance().getString("polygonAlertOwner");
	}
	
	public static boolean hasLoginUrl() {
        String url = AppConfig.getInstance().getString("loginUrl");
        return (url != null);
    }
	
	public static TypedMap getForecastOverride() {
		Map<String,Object> configMap = StationManager.getInstance().getConfigMap();
		if (configMap != null) {
			// The override is read as a Gson LinkedTreeMap and wrapped in a TypedMap. The method
			// returns null when there is no station config or no override.
			LinkedTreeMap forecast = (LinkedTreeMap)configMap.get("forecastOverride");
			if (forecast != null) {
				return new TypedMap(forecast);
			}
		}
		return null;
	}
	
	public static String getRadarMapLayer() {
		String layer = AppConfig.getInstance().getString("radarMapLayer");
		// A null or blank value falls back to "lowaltradarcontours".
		if (!StringUtils.hasText(layer)) {
			layer = "lowaltradarcontours";
		}
		return layer;
	}
	
	public static List<String> getDefaultNotifications() {
		List<Object> objectList = (List<Object>)AppConfig.getInstance().getList("defaultNotifications");
		if (objectList == null) {
			String sab[] = { "ffw", "bzw", "zzz", "lby", "hia", "hua", "zfy", "hiw", "bza", "ffa", "tia", "ipy", "ipw", "fla", "fay", "faw", "tyw",
					"tra", "sby", "isw", "hfa", "lsw", "hsw", "lsy", "tiw", "hfw", "fly", "flw", "faa", "trw", "tys", "tsa", "tya", "cfa", "fzw", "wwy",
					"bsy", "sny", "hzw", "wsw", "toa", "wsa", "tow", "tsy", "tsw", "sva", "lsa", "ley", "lew", "hza", "hus", "huw", "fza", "cfy", "zry",
					"cfw", "eca", "svw", "ecw", "lea", "fry", "dws", "duy", "qqq" };
			return StringUtils.toList(sab);
		}
		// The configured list is cast without checking its elements, so non-string entries pass
		// through unchanged.
		List<String> notifList = (List<String>)(List<?>)objectList;
		return notifList;
	}
	
	public static int getMaxNumberOfLocations() {
        int value = AppConfig.getInstance().getInt("maxNumberOfLocations");
        // 0 counts as not configured, so an explicit 0 also becomes 5.
        if(value == 0) {
            value = 5; // default when not configured
        }
        return value;
    }

}
