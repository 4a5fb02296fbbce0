/*
 * Requests a combined weather report for one location as a plist. It turns the result into
 * location details, current conditions and daily forecasts, each daily forecast carrying the
 * hourly forecasts that fall on its day. getUrl and getHeaders build the request from the location
 * and any shared default parameters. onResult parses the plist, rebuilds the forecast dates and
 * notifies observers with no argument, so they read the results through the getters. Static
 * helpers turn missing numbers or strings into a dash, and the two text builders join the parsed
 * sections into one summary.
 */
package unnamed;

import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.PlistParser;
import com.valteno.android.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherReport extends LocationFeed {

    /**
     * Shared by every instance. getHeaders works on a clone of it, so its own keys do not change
     * the shared map.
     */
    private static TypedMap defaultParams = null;


    //////////
    //// Members

    private Location2 locationInfo;
    private CurrentConditions currentConditions;
    private List<DailyForecast> dailyForecasts;
    private List<WDTDate> forecastDates;
    private String units;

    /**
     * Created for us units and switched in the constructor to the app's unit system. Every parsed
     * section receives this same converter.
     */
    private UnitFormatter unitConverter = new UnitFormatter("us");



    //////////
    //// Formatters for displaying calculated values

    public static String orDash(String str) {
        return str == null ? "--" : str;
    }

    public static String formatNumber(Number num) {
        return formatNumber(num, "%.0f");
    }

    /**
     * Doubles and Floats go through formatStr with Locale.US, so 72.6 with the default %.0f gives
     * 73. Other Number types use toString, so Integer 5 gives 5, and null gives --.
     */
    public static String formatNumber(Number num, String formatStr) {
        String result = "--";

        if (num != null) {
            if (num instanceof Double || num instanceof Float)
                result = String.format(Locale.US, formatStr, num);
            else
                result = num.toString();
        }

        return orDash(result);
    }

    /**
     * Treats the -- placeholder produced by orDash and formatNumber as absent.
     */
    public static boolean isPresent(String result) {
        return StringUtils.hasText(result) && !"--".equals(result);
    }


    //////////
    //// Constructor

    public WeatherReport(GeoPoint location) {
        super(location);

        // The setting is read once here, so a later settings change does not affect this report.
        unitConverter.setSystem(AppSettings.getUnitSystem());
    }


    //////////
    //// Accessors

    /**
     * Builds a text summary of the current conditions and the daily forecasts, separated by blank lines.
     */

    public String fetchRemote() {
        // Returns null until a successful result has set location, current conditions and daily
        // forecasts. Sections are separated by blank lines, and the date and time come from the
        // date field.
        String result = null;

        if (locationInfo != null && currentConditions != null && dailyForecasts != null) {
            String place = locationInfo.getCity();
            DateFormatter dateFormatter = new DateFormatter("EEEE, LLLL d, yyyy");
            DateFormatter hourMinuteFormatter = new DateFormatter("h:mm a");

            String dateString = dateFormatter.format(date);
            String timeString = hourMinuteFormatter.format(date);

            result = String.format("The current conditions for %s on %s at %s:\n\n", place, dateString, timeString);
            result = result.concat(String.format("%s\n\n", currentConditions.getSummaryShort()));
            result = result.concat(String.format("The current forecast for %s:\n\n", place));

            for (DailyForecast daily : dailyForecasts) {
                result = result.concat(String.format("%s\n\n", daily.getSummary()));
            }
        }

        return result;
    }


    /**
     * Uses the same layout as fetchRemote, but with single newlines, the long current summary and
     * each day's spoken summary; it returns null under the same condition.
     */
    public String loadBundled() {
        String result = null;

        if (locationInfo != null && currentConditions != null && dailyForecasts != null) {
            String place = locationInfo.getCity();
            DateFormatter dateFormatter = new DateFormatter("EEEE, LLLL d, yyyy");
            DateFormatter hourFormatter = new DateFormatter("h:mm a");

            String dateString = dateFormatter.format(date);
            String timeString = hourFormatter.format(date);

            result = String.format("The current conditions for %s on %s at %s:\n", place, dateString, timeString);
            result = result.concat(String.format("%s\n", currentConditions.getSummaryLong()));
            result = result.concat(String.format("The current forecast for %s:\n", place));

            for (DailyForecast dailyForecast: dailyForecasts) {
                result = result.concat(String.format("%s\n", dailyForecast.getSpokenSummary()));
            }
        }

        return result;
    }

    public Location2 getLocation() {
        return locationInfo;
    }

    public CurrentConditions getCurrentConditions() {
        return currentConditions;
    }

    public List<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    /**
     * Rebuilds the cached list of forecast dates from the daily forecasts.
     */

    public void updateForecastDates() {
        // Needs dailyForecasts to be non-null; onResult calls this only after assigning it.
        List<WDTDate> newForecastDates = new ArrayList<WDTDate>();
        for (DailyForecast dailyForecast : dailyForecasts) {
            newForecastDates.add(dailyForecast.getDate());
        }

        // An existing list is refilled in place, so the same list object is kept across updates.
        if (forecastDates != null) {
            forecastDates.clear();
            forecastDates.addAll(newForecastDates);
        }
        else {
            forecastDates = new ArrayList<WDTDate>(newForecastDates);
        }
    }


    /**
     * Find the forecast for a specific date. If we have no matching forecast, then it returns <code>null</code>;
     *
     * @param date The forecast date to match.
     * @return The last daily forecast that falls on the same day as that date.
     */

    public DailyForecast findForecastFor(WDTDate date) {
        DailyForecast result = null;

        // Every forecast is checked and the last match wins. Days are compared in the location's
        // time zone, so locationInfo must be set whenever the list is non-empty.
        if (dailyForecasts != null && dailyForecasts.size() != 0) {
            result = null;
            for (DailyForecast dailyForecast : dailyForecasts) {
                WDTDate dailyDate = dailyForecast.getDate();
                if (date.isSameDay(dailyDate, locationInfo.getTimeZone()))
                    result = dailyForecast;
            }
        }

        return result;
    }



    //////////
    //// Configuration of the network driver

    public static void setDefaultParams(TypedMap defaults) {
        defaultParams = defaults;
    }


    @Override
    protected String getUrl() {
        String result = null;

        // Without a location there is no URL.
        if (location != null)
            result = "https://api.weather.example/feeds/mobile/mega2.php";

        return result;
    }


    @Override
    protected Map<String, String> getHeaders() {
        HashMap<String, String> params = null;

        if (location != null) {
            // Cloning keeps per-request keys out of the shared defaults. The fixed keys below
            // overwrite any default with the same name.
            if (defaultParams != null)
                params = (HashMap<String, String>)defaultParams.clone();
            else
                params = new HashMap<String, String>();

            // Formats to two decimals with Locale.US, so latitude 40.7128 is sent as 40.71.
            String lat = String.format(Locale.US, "%.2f", location.latitude);
            String lon = String.format(Locale.US, "%.2f", location.longitude);

            params.put("FORMAT", "plistxml");
            params.put("TIMEZONE", "LOCAL");
            // Always requests US units; the unit system chosen in settings is given to
            // unitConverter instead.
            params.put("UNITS", "us");
            params.put("LAT", lat);
            params.put("LON", lon);
        }

        return params;
    }


    @Override
    protected void onResult(Object resp, String error) {
        // On error all parsed state is cleared, but observers are not notified.
        if (error != null) {
            locationInfo = null;
            currentConditions = null;
            dailyForecasts = null;
            units = null;
        }
        else {
            // Without an error, resp is cast directly to a byte array.
            ByteArrayInputStream inStream = new ByteArrayInputStream((byte[])resp);
            PlistParser parser = new PlistParser(inStream);

            LinkedHashMap<String, Object> rootDict = parser.getRootDict();
            try {
                inStream.close();
            } catch (IOException e) {
                // Ignored; the stream is in memory.
            }

            // A plist without a root dictionary changes nothing and notifies nobody.
            if (rootDict != null) {
                HashMap<String, Object> properties = rootDict;

                ////////// Unit specification

                units = (String)properties.get("units");


                ////////// Location section

                properties = (HashMap<String, Object>)rootDict.get("location");

                // Location is parsed first because every date formatter below needs its time zone.
                locationInfo = new Location2(properties);


                ////////// Current Conditions section

                properties = (HashMap<String, Object>)rootDict.get("current");

                DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd HH:mm:ss", locationInfo.getTimeZone());

                currentConditions = new CurrentConditions(properties, dateFormatter, unitConverter);


                ////////// Daily Forecasts section

                List<DailyForecast> forecasts = new ArrayList<DailyForecast>();

                List<HashMap<String, Object>> dailyList = (List<HashMap<String, Object>>)rootDict.get("daily");
                for (HashMap<String, Object> daily : dailyList) {
                    // Daily dates use the M/d/yyyy hh:mm a pattern in the location's time zone.
                    dateFormatter = new DateFormatter("M/d/yyyy hh:mm a", locationInfo.getTimeZone());
                    DailyForecast dailyForecast = new DailyForecast(daily, dateFormatter, unitConverter);
                    forecasts.add(dailyForecast);
                }


                ////////// Hourly Forecasts section

                List<HashMap<String, Object>> hourlyList = (List<HashMap<String, Object>>)rootDict.get("hourly");
                for (HashMap<String, Object> hourly : hourlyList) {
                    // Hourly times use the h a pattern in the location's time zone.
                    dateFormatter = new DateFormatter("h a", locationInfo.getTimeZone());
                    HourlyForecast hourlyForecast = new HourlyForecast(hourly, dateFormatter, unitConverter);

                    // Add this hourly entry to a daily
                    for (DailyForecast dailyForecast : forecasts) {
                        WDTDate dailyDate = dailyForecast.getDate();
                        WDTDate hourlyDate = hourlyForecast.getTime();

                        // Daily forecasts are built before hourly ones so each hour can be
                        // attached. An hour is added to every day on the same local date and is
                        // dropped if none matches.
                        if (hourlyDate.isSameDay(dailyDate, locationInfo.getTimeZone()))
                            dailyForecast.addHourly(hourlyForecast);
                    }
                }

                // Assigned before updateForecastDates, which reads dailyForecasts.
                dailyForecasts = forecasts;
                updateForecastDates();

                setChanged();
                // No argument is sent; observers read the new state through the getters.
                notifyObservers();
            }
        }
    }
}
