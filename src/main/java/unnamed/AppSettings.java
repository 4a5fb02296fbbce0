/*
 * Reads and writes user settings through Prefs, and each setter applies its change at once.
 */
package unnamed;

/**
 * Convenience class to access user settings stored in {@link Prefs}.
 */
public final class AppSettings {

    public static void setBackgroundTracking(boolean enabled) {
        Prefs.putBoolean(enabled, "backgroundTracking");
        Prefs.apply();
    }

    public static String getUnitSystem() {
        return Prefs.getStringOrDefault("unitSystem", UnitFormatter.getDefaultSystem());
    }

    public static void setUnitSystem(String system) {
        // Only "us" or "metric" is stored; anything else, null included, leaves the old setting in
        // place.
        if ("us".equals(system) || "metric".equals(system)) {
            Prefs.putString(system, "unitSystem");
            Prefs.apply();
        }
    }

    /**
     * True only when the stored system, or the default if none is stored, is exactly "metric".
     */
    public static boolean isMetric() {
        return "metric".equals(getUnitSystem());
    }
}
