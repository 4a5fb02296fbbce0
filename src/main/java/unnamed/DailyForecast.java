/*
 * Builds one day of forecast from a raw key/value map, collects the hourly forecasts added to it
 * later, and renders text summaries. The constructor reads values through TypedMap, splits
 * summary_date on "/" into date parts, and prefixes the sunrise and sunset times with summary_date
 * so the DateFormatter can parse complete timestamps. Temperatures stay in Fahrenheit and are
 * converted only when formatted, with the target unit taken from AppSettings.isMetric at call
 * time. getSummary and getSpokenSummary join the same sentences and differ only in how the
 * precipitation percentage is written.
 */
package unnamed;

import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.core.dates.WDTDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyForecast {
    private String summaryDate = null,
        windDirection = null,
        weather = null,
        description = null,
        weatherIconText = null,
        iconCode = null;
    private Number maxTemp = null,
        minTemp = null,
        apparentTemp = null,
        windSpeed = null,
        maxWindSpeed = null,
        minWindSpeed = null,
        precipChance = null;
    private WDTDate date = null, sunrise = null, sunset = null;
    private List<HourlyForecast> hourlyForecasts = null;

    public UnitFormatter formatter = null;

    public DailyForecast(HashMap<String, Object> data, DateFormatter zone, UnitFormatter formatter) {
        TypedMap dict = TypedMap.fromMap(data);
        summaryDate = dict.getString("summary_date");

        // summary_date must have at least three "/"-separated parts, or the indexing below throws.
        // The parts are passed to WDTDate in the order they appear.
        String[] dateBits = dict.getString("summary_date").split("/");
        String sunriseTime, sunsetTime;
        // Each timestamp string is summary_date, a space, then the sunrise or sunset value from
        // the map.
        sunriseTime = String.format("%s %s", summaryDate, dict.getString("sunrise"));
        sunsetTime = String.format("%s %s", summaryDate, dict.getString("sunset"));

        date = new WDTDate(dateBits[0],dateBits[1],dateBits[2],zone.getTimeZone());
        sunrise = zone.parseDate(sunriseTime);
        sunset = zone.parseDate(sunsetTime);

        windDirection = dict.getString("wnd_dir");
        weather = dict.getString("wx");
        description = dict.getString("text_description");
        weatherIconText = dict.getString("wx_icon_text");
        iconCode = dict.getString("icon_code");
        // Values are stored in the feed's units, Fahrenheit and mph, and are converted only by the
        // text getters.
        maxTemp = dict.getDouble("max_temp_F");
        minTemp = dict.getDouble("min_temp_F");
        apparentTemp = dict.getDouble("apparent_temp_F");
        windSpeed = dict.getDouble("wnd_spd_mph");
        maxWindSpeed = dict.getDouble("max_wnd_spd_mph");
        minWindSpeed = dict.getDouble("min_wnd_spd_mph");
        precipChance = dict.getDouble("pop");
        // The list starts empty. addHourly appends in call order with no sorting or duplicate
        // check.
        this.hourlyForecasts = new ArrayList<>();

        this.formatter = formatter;
    }

    public void addHourly(HourlyForecast forecast) {
        hourlyForecasts.add(forecast);
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return this.hourlyForecasts;
    }

    public WDTDate getDate() {
        return this.date;
    }

    public String getDayName() {
        return date.getShortWeekday();
    }

    public String getDateText() {
        return date.getLongWeekday();
    }

    public String getIconCode() {
        return iconCode;
    }

    public String getLowTempText() {
        Units.TemperatureUnit targetUnit = AppSettings.isMetric() ? Units.TemperatureUnit.CELSIUS : Units.TemperatureUnit.FAHRENHEIT;
        // The source unit is always Fahrenheit. Only the target follows the metric setting, and
        // formatter must be set before this is called.
        return formatter.formatTemperature(this.minTemp, Units.TemperatureUnit.FAHRENHEIT, targetUnit);
    }

    public String getHighTempText() {
        Units.TemperatureUnit targetUnit = AppSettings.isMetric() ? Units.TemperatureUnit.CELSIUS : Units.TemperatureUnit.FAHRENHEIT;
        return formatter.formatTemperature(this.maxTemp, Units.TemperatureUnit.FAHRENHEIT, targetUnit);
    }

    public Number getPrecipChance() {
        return precipChance;
    }

    private String describeConditions() {
        // A null description yields "null." because String.format prints null as that word.
        return String.format("%s.", description);
    }

    private String highSentence() {
        String highText = getHighTempText();
        // An absent value gives an empty string, which leaves two adjacent spaces in the joined
        // summary.
        return WeatherReport.isPresent(highText) ? String.format("High of %s.", highText) : "";
    }

    private String highSentenceVerbose() {
        String highText = getHighTempText();
        // This produces the same text as highSentence.
        return WeatherReport.isPresent(highText) ? String.format("High of %s.", highText) : "";
    }

    private String lowSentence() {
        String lowText = getLowTempText();
        return WeatherReport.isPresent(lowText) ? String.format("Low of %s.", lowText) : "";
    }

    private String lowSentenceVerbose() {
        String lowText = getLowTempText();
        return WeatherReport.isPresent(lowText) ? String.format("Low of %s.", lowText) : "";
    }

    private String precipSentence() {
        String chance = WeatherReport.formatNumber(precipChance);

        if (!WeatherReport.isPresent(chance)) {
            return "";
        }

        // The check compares formatted text, not the number. Example: 0 gives "There is no chance
        // of precipitation.", while 40 gives "There is a 40% chance of precipitation." The %% in
        // the format prints a literal percent sign.
        return chance.equals("0") ? "There is no chance of precipitation." : String.format("There is a %s%% chance of precipitation.", chance);
    }

    private String precipSentenceVerbose() {
        String chance = WeatherReport.formatNumber(precipChance);

        if (!WeatherReport.isPresent(chance)) {
            return "";
        }

        // This spoken variant writes the word "percent" instead of the sign.
        return chance.equals("0") ? "There is no chance of precipitation." : String.format("There is a %s percent chance of precipitation.", chance);
    }

    public String getSummary() {
        // The order is day name, ": ", conditions, high, low and precipitation, each followed by a
        // space, so the result always ends in a space.
        return new StringBuilder(getDayName())
                .append(": ")
                .append(describeConditions()).append(" ")
                .append(highSentence()).append(" ")
                .append(lowSentence()).append(" ")
                .append(precipSentence()).append(" ")
                .toString();
    }

    public String getSpokenSummary() {
        return new StringBuilder(getDayName())
                .append(": ")
                .append(describeConditions()).append(" ")
                .append(highSentenceVerbose()).append(" ")
                .append(lowSentenceVerbose()).append(" ")
                .append(precipSentenceVerbose()).append(" ")
                .toString();
    }
}
