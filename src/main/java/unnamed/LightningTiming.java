package unnamed;

import android.content.Context;

/**
 * The user's lightning-alert settings, kept in the preferences: whether tracking in the
 * background is on (the same setting that location tracking reads), the alert radius and the
 * all-clear time that the alerts server is sent, and the registered device token (an e-mail).
 */
public class LightningTiming {

    private static final String KEY_ENABLED = "backgroundTracking";
    private static final String KEY_RADIUS = "lightningRadius";
    private static final String KEY_ALL_CLEAR = "lightningAllClearMinutes";
    private static final String KEY_STRIKE_RATE = "lightningStrikeRate";
    private static final String KEY_TOKEN = "lightningDeviceToken";
    private static final String KEY_REGISTERED = "lightningRegistered";
    private static final String KEY_WEATHER_LAYER = "iMapBaseLayer";

    private static final int DEFAULT_RADIUS = 10;
    private static final int DEFAULT_ALL_CLEAR_MINUTES = 30;
    private static final int DEFAULT_STRIKE_RATE = 60;

    public static void init(Context context) {
        Prefs.initialize(context);
    }

    public static boolean isEnabled() {
        return Prefs.getBoolean(KEY_ENABLED);
    }

    public static void setEnabled(boolean enabled) {
        Prefs.putBoolean(enabled, KEY_ENABLED);
        Prefs.apply();
    }

    /** The alert radius that the server is sent. */
    public static int getTimeRange() {
        return Prefs.getIntOrDefault(KEY_RADIUS, DEFAULT_RADIUS);
    }

    public static int getStartHour() {
        return getTimeRange();
    }

    public static int getStartTime() {
        return getTimeRange();
    }

    /** Minutes without a strike before the all-clear. */
    public static int getAllClearMinutes() {
        return Prefs.getIntOrDefault(KEY_ALL_CLEAR, DEFAULT_ALL_CLEAR_MINUTES);
    }

    public static int getEndHour() {
        return getAllClearMinutes();
    }

    public static int getEndTime() {
        return getAllClearMinutes();
    }

    /** Seconds between the map's lightning refreshes. */
    public static int getStrikeRate() {
        return Prefs.getIntOrDefault(KEY_STRIKE_RATE, DEFAULT_STRIKE_RATE);
    }

    public static String getSavedWeatherLayer() {
        return Prefs.getString(KEY_WEATHER_LAYER);
    }

    public static String getDeviceToken() {
        return Prefs.getString(KEY_TOKEN);
    }

    static void setDeviceToken(String token) {
        Prefs.putString(token, KEY_TOKEN);
        Prefs.apply();
    }

    /** Whether the device's alert subscriptions have reached the server. */
    public static boolean isRegistered() {
        return Prefs.getBoolean(KEY_REGISTERED);
    }

    public static void setRegistered(boolean registered) {
        Prefs.putBoolean(registered, KEY_REGISTERED);
        Prefs.apply();
    }
}
