/* Stand-in for the video player SDK (not served on Maven Central): keeps its configuration and the Nielsen opt-out choice; plays nothing itself. */
package com.jalvilix.androidsdk.integration;

import android.content.Context;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class JalvilixConfig {
    public enum Plugin { dfp, nielsentvr }

    public enum DFPClientParam { adTagUrl }

    public enum NielsenParam { app_id, app_version, app_name, sf_code }

    public static class PluginConfig {
        final Set<Plugin> enabled = EnumSet.noneOf(Plugin.class);

        public void enablePlugin(Plugin plugin) {
            enabled.add(plugin);
        }

        public boolean isEnabled(Plugin plugin) {
            return enabled.contains(plugin);
        }
    }

    public static class DFPConfig {
        final Map<DFPClientParam, String> params = new EnumMap<>(DFPClientParam.class);

        public void setDFPClientParam(DFPClientParam param, String value) {
            params.put(param, value);
        }

        public String getDFPClientParam(DFPClientParam param) {
            return params.get(param);
        }
    }

    public static class NielsenTVRConfig {
        final Map<NielsenParam, String> params = new EnumMap<>(NielsenParam.class);

        public void setNielsenTVRParam(NielsenParam param, String value) {
            params.put(param, value);
        }

        public String getNielsenTVRParam(NielsenParam param) {
            return params.get(param);
        }
    }

    private static JalvilixConfig instance;

    public final PluginConfig plugin = new PluginConfig();
    public final DFPConfig dfp = new DFPConfig();
    public final NielsenTVRConfig nielsenTVR = new NielsenTVRConfig();

    public static synchronized void createNew(Context context, String accessKey, String secretKey, JSONObject settings) {
        instance = new JalvilixConfig();
    }

    public static synchronized JalvilixConfig getInstance() {
        return instance;
    }
}
