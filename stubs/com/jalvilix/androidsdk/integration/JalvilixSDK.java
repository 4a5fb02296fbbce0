/* Stand-in for the video player SDK (not served on Maven Central): keeps its configuration and the Nielsen opt-out choice; plays nothing itself. */
package com.jalvilix.androidsdk.integration;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class JalvilixSDK {
    /** The SDK's analytics part: the Nielsen opt-out page and the user's choice. */
    public class Analytics {
        private static final String KEY_OPT_OUT = "jalvilixNielsenOptOut";

        /** The opt-out page of the configured Nielsen app, or null without Nielsen. */
        public String getNielsenUserOptOutUrl() {
            JalvilixConfig config = JalvilixConfig.getInstance();
            String appId = config != null ? config.nielsenTVR.getNielsenTVRParam(JalvilixConfig.NielsenParam.app_id) : null;
            if (appId == null || !config.plugin.isEnabled(JalvilixConfig.Plugin.nielsentvr)) {
                return null;
            }
            return String.format(Locale.US, "https://optout.nielsen.example/optout?appid=%s", appId);
        }

        public void setNielsenUserOptOutUrl(String url) {
            prefs.edit().putString(KEY_OPT_OUT, url).apply();
        }

        public String getNielsenUserOptOut() {
            return prefs.getString(KEY_OPT_OUT, null);
        }
    }

    private static JalvilixSDK instance;

    public final Analytics analytics = new Analytics();
    private final SharedPreferences prefs;

    private JalvilixSDK(Context context) {
        prefs = context.getSharedPreferences("jalvilix_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized JalvilixSDK getInstance(Context context, JalvilixGlobals.JalvilixDataEventListener dataListener,
                                                       JalvilixGlobals.JalvilixVideoEventListener videoListener) throws JalvilixSDKException {
        if (JalvilixConfig.getInstance() == null) {
            throw new JalvilixSDKException("JalvilixConfig.createNew must come first");
        }
        if (instance == null) {
            instance = new JalvilixSDK(context);
        }
        return instance;
    }

    public static String getSDKVersionLong() {
        return "JalvilixSDK/1.0";
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        instance = null;
    }
}
