/*
 * Static lightning queries on a WDTLocation, each read from one of its feeds: the lightning feed's
 * flag and latest strike, the alert feed's count, and counts from the weather-alerts collection.
 * Each count returns 0 when its feed is absent. getAllClearText turns the time left into display
 * text.
 */
package unnamed;

import com.valteno.android.location.WDTLocation;

import java.util.Locale;

public class LightningUtils {
    private static boolean enabled = false;

    public static boolean isLightning(WDTLocation location) {
        boolean lightning = false;
        if (location != null) {
            LightningFeed feed = location.getLightningFeed();
            if (feed != null) {
                lightning = feed.hasLightning();
            }
        }
        return lightning;
    }

    /**
     * location must be non-null here, unlike in the other helpers. The result is the alert count
     * plus 1 when isLightning is true, so 3 alerts with lightning gives 4.
     */
    public static int getStrikeCount(WDTLocation location) {
        int strikeCount = 0;
        AlertFeed alertFeed = location.getAlertFeed();
        if (alertFeed != null && alertFeed.getAlerts() != null) {
            strikeCount = alertFeed.getAlertCount();
        }

        boolean lightning = isLightning(location);
        if (lightning) {
            strikeCount++;
        }
        return strikeCount;
    }

    /**
     * Returns the heavy-rain alert count, or 0 when the location or its alerts are null.
     */
    public static int getInCloudCount(WDTLocation location) {
        int count = 0;
        if (location != null) {
            WeatherAlerts weatherAlerts = location.getWeatherAlerts();
            if (weatherAlerts != null) {
                count = weatherAlerts.countHeavyRainAlerts();
            }
        }
        return count;
    }

    /**
     * Returns the tropical-threat alert count, or 0 when the location or its alerts are null.
     */
    public static int getGroundStrikeCount(WDTLocation location) {
        int count = 0;
        if (location != null) {
            WeatherAlerts weatherAlerts = location.getWeatherAlerts();
            if (weatherAlerts != null) {
                count = weatherAlerts.countTropicalThreatAlerts();
            }
        }
        return count;
    }

    /**
     * Returns the other-alerts count only when the alerts carry a date; location must be non-null.
     */
    public static int getLastStrikeDistance(WDTLocation location) {
        int count = 0;
        WeatherAlerts weatherAlerts = location.getWeatherAlerts();
        if (weatherAlerts != null && weatherAlerts.getDate() != null) {
            count = weatherAlerts.countOtherAlerts();
        }
        return count;
    }

    public static String getAllClearText(WDTLocation location) {
        String allClearText = "";
        if (location != null && location.getLightningFeed() != null
                && location.getLightningFeed().getLatestStrike() != null) {
            int strikeMinutes = (int) location.getLightningFeed().getLatestStrike().getMinutes();
            // The remaining time is the all-clear window plus the latest strike's minutes. A sum
            // of 0 gives "Lightning Clearing...", 1 gives "<2 minutes...", 5 gives "5 minutes
            // until all clear", and a negative sum leaves the empty string.
            int minutes = LightningTiming.getAllClearMinutes() + strikeMinutes;
            if (minutes >= 0) {
                switch (minutes) {
                    case 0:
                        allClearText = "Lightning Clearing...";
                        break;
                    case 1:
                        allClearText = "<2 minutes until all clear";
                        break;
                    default:
                        allClearText = String.format(Locale.US, "%d minutes until all clear", minutes);
                        break;
                }
            }
        }
        return allClearText;
    }
}
