/*
 * Forwards each Android activity lifecycle callback to the AnalyticsManager and AdsManager
 * singletons through static hooks. The hooks are meant to be called from the matching activity
 * callbacks. Resume and pause each call the Adobe-specific handler before the general one, and
 * then resume or pause ads. Resume also activates Facebook app events when the "analytics" config
 * object has "facebook" set to true.
 */
package unnamed;

import com.valteno.android.utils.JsonUtils;
import com.google.gson.JsonObject;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;
import com.valteno.android.ads.AdsManager;
import com.valteno.android.analytics.AnalyticsManager;
import com.valteno.android.utils.AppUtils;

public class AnalyticsLifecycle {

    /**
     * A screen's creation starts no analytics session: sessions start with the app's foreground
     * (WHTApplication.onForeground).
     */
    public static void trackActivityCreate(Activity activity) {
    }

    public static void trackActivityStart(Activity activity) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.onActivityStart(activity);
    }

    public static void trackActivityStop(Activity activity) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.onContextStop(activity);
    }

    public static void trackActivityResume(Activity activity) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        // Called before the general resume handler, in the same order that trackActivityPause
        // uses.
        analyticsManager.onAdobeActivityResume(activity);
        analyticsManager.onActivityResume(activity);

        AdsManager.getInstance().resume();

        // Activate Facebook app events when enabled in the analytics config
        JsonObject analyticsJson = AppConfig.getInstance().getJsonObject("analytics");
        // A missing "analytics" object leaves Facebook off instead of failing the lookup.
        boolean facebookEnabled = analyticsJson != null ? JsonUtils.getBoolean(analyticsJson, "facebook") : false;
        if (facebookEnabled) {
            AppEventsLogger.activateApp(activity, AppUtils.getAppPackageName());
        }
    }

    public static void trackActivityPause(Activity activity) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.onAdobeActivityPause(activity);
        analyticsManager.onActivityPause(activity);

        AdsManager.getInstance().pause();
    }

    /**
     * Destroy only reports a pause to analytics and leaves ads alone; call releaseAds separately
     * to free them.
     */
    public static void trackActivityDestroy(Activity activity) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.onActivityPause(activity);
    }

    public static void releaseAds() {
        AdsManager.getInstance().release();
    }
}
