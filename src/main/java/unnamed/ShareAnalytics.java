/*
 * Reports a share event to AnalyticsManager, with variables built from WeatherData: conditions,
 * caption, media source, the current hour and a ten-degree temperature range. trackShare picks the
 * event name from the share type. trackEvent does nothing unless the name is non-empty and both
 * the data and params are non-null.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.valteno.android.analytics.AnalyticsManager;
import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.StringUtils;

public class ShareAnalytics {

    public static enum ShareType {
        REPORT,
        POSTCARD
    }

    public static void trackShare(ShareType shareType, WeatherData weatherData, JsonObject params) {

        // Any type other than REPORT is reported as "postcard_share".
        String eventName = shareType == ShareType.REPORT ? "weather_report" : "postcard_share";

        trackEvent(eventName, weatherData, params);
    }

    public static void trackEvent(String eventName, WeatherData weatherData, JsonObject params) {

        if(StringUtils.isEmptyOrNull(eventName) || weatherData == null || params == null) {
            return;
        }

        JsonObject variables = new JsonObject();

        variables.addProperty("$conditions", weatherData.getConditionName());

        variables.addProperty("mediaType", "photo");

        String caption = weatherData.getCaption();
        if(StringUtils.isEmptyOrNull(caption)) {
            // A missing caption is sent as an empty string and a missing media source as "none",
            // so these variables are always present.
            caption = "";
        }
        variables.addProperty("$caption", caption);

        String mediaSource = weatherData.getMediaSource();
        if(StringUtils.isEmptyOrNull(mediaSource)) {
            mediaSource = "none";
        }
        variables.addProperty("$mediaSource", mediaSource);

        WDTDate now = WDTDate.now();
        DateFormatter formatter = new DateFormatter("h a");
        String hourString = formatter.format(now);
        variables.addProperty("$time", hourString);

        int temp = weatherData.getTemperature();

        // Buckets are ten degrees wide and anchored at 1, and the loop steps up or down until the
        // temperature falls in a bucket. 25 gives "21-30", 0 gives "-9-0" and -15 gives "-19--10".
        int currentTempGroup = 1;
        String tempGroupString = null;
        while(tempGroupString == null) {

            if(temp >= currentTempGroup) {

                int tempEnd = currentTempGroup + 9;

                if(temp <= tempEnd) {

                    tempGroupString = String.format("%d-%d", currentTempGroup, tempEnd);

                }
                else {
                    currentTempGroup += 10;
                }
            }
            else { // temp < tempGroup

                int tempBegin = currentTempGroup - 10;

                if(temp > tempBegin) {

                    tempGroupString = String.format("%d-%d", tempBegin, currentTempGroup - 1);

                }
                else {
                    currentTempGroup -= 10;
                }
            }
        }

        variables.addProperty("temperature", tempGroupString);

        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();

        analyticsManager.trackData(eventName, params, variables);
    }
}
