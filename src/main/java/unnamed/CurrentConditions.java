/*
 * Turns one current-conditions map into typed fields, display text and spoken-style sentences. The
 * constructor reads the map through TypedMap and parses times with the supplied DateFormatter.
 * Numbers are kept as doubles in the units their keys name: Fahrenheit, mph, inches and feet.
 * Display getters convert to Celsius, km/h or kilopascals when AppSettings.isMetric() is true,
 * using the given UnitFormatter. Sentence methods instead print the stored values through
 * WeatherReport. getSummaryLong and getSummaryShort join those sentences in a fixed order.
 */
package unnamed;

import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.core.dates.WDTDate;

import java.util.HashMap;

public class CurrentConditions {

    /**
     * Static table from the 16 compass abbreviations to spoken names, shared by all instances and
     * built on first use in getCompassPoints.
     */
    private static HashMap<String, String> compassPoints;

    public enum PressureTrend {
        RISING, FALLING, NONE
    }

    /**
     * Formats sunrise and sunset on a 12-hour clock with an AM/PM marker.
     */
    private DateFormatter dateFormat;

    public com.valteno.android.core.dates.WDTDate observationTime;
    public String station;
    private String windDirection;
    public WDTDate sunrise;
    public WDTDate sunset;
    public String weather;
    public String skyCover;
    public String weatherIconText;
    public String iconCode;
    /**
     * Numeric fields hold values exactly as read from the map, in the units named by their source
     * keys, and may be null.
     */
    public Number temperature;
    public Number apparentTemperature;
    public Number dewPoint;
    public Number humidity;
    public Number windSpeed;
    public Number windGust;
    public Number pressure;
    public Number pressureTrend;
    public Number visibility;
    public Number visibilityMiles;
    public Boolean daytime;
    public UnitFormatter units;

    public CurrentConditions(HashMap<String, Object> currentConditions, DateFormatter dateFormatter, UnitFormatter units) {

        TypedMap conditions = TypedMap.fromMap(currentConditions);
        String obTime = conditions.getString("ob_time");
        String sunriseString = conditions.getString("sunrise");
        String sunsetString = conditions.getString("sunset");

        // Each time is parsed only when its string is present, so a missing one leaves that field
        // null.
        if (obTime != null) {
            observationTime = dateFormatter.parseDate(obTime);
        }
        if (sunriseString != null) {
            sunrise = dateFormatter.parseDate(sunriseString);
        }
        if (sunsetString != null) {
            sunset = dateFormatter.parseDate(sunsetString);
        }

        // Reuses the incoming formatter's time zone, so displayed times match the zone the strings
        // were parsed in.
        dateFormat = new DateFormatter("h:mm a", dateFormatter.getTimeZone());
        this.station = conditions.getString("stn");
        this.windDirection = conditions.getString("wnd_dir");
        this.weather = conditions.getString("wx");
        this.skyCover = conditions.getString("sky_cover");
        this.weatherIconText = conditions.getString("wx_icon_text");
        this.iconCode = conditions.getString("icon_code");
        this.temperature = conditions.getDouble("temp_F");
        this.apparentTemperature = conditions.getDouble("apparent_temp_F");
        this.dewPoint = conditions.getDouble("dewp_F");
        this.humidity = conditions.getDouble("rh");
        this.windSpeed = conditions.getDouble("wnd_spd_mph");
        this.windGust = conditions.getDouble("wnd_gst_mph");
        this.pressure = conditions.getDouble("sfc_pres_in");
        this.pressureTrend = conditions.getDouble("pres_trend_3hr");
        this.visibility = conditions.getDouble("visibility_ft");
        // visibilityMiles is set to 0, not null, when visibility is missing.
        if (visibility == null) {
            this.visibilityMiles = 0;
        } else {
            // Converts feet to statute miles: for example, 10560 / 5280 = 2.0.
            this.visibilityMiles = visibility.doubleValue() / 5280;
        }

        String dayNight = conditions.getString("day_night");
        // Only the exact string "day" gives true. "night", other text and a missing value all give
        // false, so daytime is never null.
        this.daytime = "day".equals(dayNight);
        this.units = units;
    }

    public WDTDate getSunrise() {
        return sunrise;
    }

    public WDTDate getSunset() {
        return sunset;
    }

    public String getWeather() {
        return weather;
    }

    public String getIconCode() {
        return iconCode;
    }

    public String getTemperatureText() {
        String tmp;

        // A null temperature goes to WeatherReport.formatNumber. Otherwise the stored Fahrenheit
        // value is converted for display, for example 68 becomes 20 when metric is on.
        if (temperature == null) {
            tmp = WeatherReport.formatNumber(temperature);
        } else {
            Units.TemperatureUnit temperatureUnit = AppSettings.isMetric() ? Units.TemperatureUnit.CELSIUS : Units.TemperatureUnit.FAHRENHEIT;
            tmp = units.formatTemperature(temperature, Units.TemperatureUnit.FAHRENHEIT, temperatureUnit);
        }
        return tmp;
    }

    public Number getTemperature() {
        return temperature;
    }

    public String getApparentTemperatureText() {
        String tmp;

        // Same pattern as getTemperatureText, applied to the apparent temperature.
        if (apparentTemperature == null) {
            tmp = WeatherReport.formatNumber(apparentTemperature);
        } else {
            Units.TemperatureUnit temperatureUnit = AppSettings.isMetric() ? Units.TemperatureUnit.CELSIUS : Units.TemperatureUnit.FAHRENHEIT;
            tmp = units.formatTemperature(apparentTemperature, Units.TemperatureUnit.FAHRENHEIT, temperatureUnit);
        }
        return tmp;
    }

    public String getDewPointText() {
        String tmp;

        // Same pattern as getTemperatureText, applied to the dew point.
        if (dewPoint == null) {
            tmp = WeatherReport.formatNumber(dewPoint);
        } else {
            Units.TemperatureUnit temperatureUnit = AppSettings.isMetric() ? Units.TemperatureUnit.CELSIUS : Units.TemperatureUnit.FAHRENHEIT;
            tmp = units.formatTemperature(dewPoint, Units.TemperatureUnit.FAHRENHEIT, temperatureUnit);
        }
        return tmp;
    }

    public Number getHumidity() {
        return humidity;
    }

    public String getWindDirectionText() {
        return WeatherReport.orDash(windDirection);
    }

    public String getWindSpeedText() {
        String tmp;

        if (windSpeed == null) {
            tmp = WeatherReport.formatNumber(windSpeed);
        } else {
            // The stored value is always taken as mph. With metric on, 10 mph shows as about 16
            // km/h, since UnitFormatter rounds speeds to 0 decimals.
            Units.SpeedUnit speedUnit  = AppSettings.isMetric() ? Units.SpeedUnit.KM_PER_HR : Units.SpeedUnit.MILES_PER_HR;
            tmp = units.formatVelocity(windSpeed, Units.SpeedUnit.MILES_PER_HR, speedUnit);
        }
        return tmp;
    }

    public String getPressureText() {
        String tmp;

        if (pressure == null) {
            tmp = WeatherReport.formatNumber(pressure);
        } else {
            // UnitFormatter keeps two decimals for pressure. For example, 30.00 inHg shows as
            // about 101.59 kPa with metric on.
            Units.PressureUnit pressureUnit  = AppSettings.isMetric() ? Units.PressureUnit.KILOPASCAL : Units.PressureUnit.INCHES_HG;
            tmp = units.formatPressure(pressure, Units.PressureUnit.INCHES_HG, pressureUnit);
        }
        return tmp;
    }

    public PressureTrend getPressureTrend() {
        PressureTrend tmp;

        if (pressureTrend == null) {
            return PressureTrend.NONE;
        }
        // The value is truncated to int before matching. 2 gives FALLING and 4 gives RISING; for
        // example, 4.7 truncates to 4 and gives RISING. Anything else, such as 3, gives NONE.
        switch (pressureTrend.intValue()) {
            case 2:
                tmp = PressureTrend.FALLING;
                break;
            case 4:
                tmp = PressureTrend.RISING;
                break;
            default:
                tmp = PressureTrend.NONE;
                break;
        }
        return tmp;
    }

    private HashMap<String, String> getCompassPoints() {
        // Keys are uppercase abbreviations and lookup is exact, so lowercase or unknown directions
        // find nothing.
        if (compassPoints == null) {
            compassPoints = new HashMap();
            compassPoints.put("N", "north");
            compassPoints.put("NNE", "north northeast");
            compassPoints.put("NE", "northeast");
            compassPoints.put("ENE", "east northeast");
            compassPoints.put("E", "east");
            compassPoints.put("ESE", "east southeast");
            compassPoints.put("SE", "southeast");
            compassPoints.put("SSE", "south southeast");
            compassPoints.put("S", "south");
            compassPoints.put("SSW", "south southwest");
            compassPoints.put("SW", "southwest");
            compassPoints.put("WSW", "west southwest");
            compassPoints.put("W", "west");
            compassPoints.put("WNW", "west northwest");
            compassPoints.put("NW", "northwest");
            compassPoints.put("NNW", "north northwest");
        }
        return compassPoints;
    }

    public String getSunriseText() {

        if (sunrise == null) {
            return WeatherReport.orDash((String) null);
        }
        WDTDate sunriseCopy = new WDTDate(sunrise);
        return String.format(dateFormat.format(sunriseCopy));
    }

    public String getSunsetText() {

        if (sunset == null) {
            return WeatherReport.orDash((String) null);
        }
        WDTDate sunsetCopy = new WDTDate(sunset);
        return String.format(dateFormat.format(sunsetCopy));
    }

    private String sunsetSentence() {

        if (sunset == null) {
            // Returns an empty string rather than a dash, so the long summary then ends with bare
            // separator spaces.
            return "";
        }
        WDTDate dateTest = new WDTDate(sunset);
        // The tense depends on the current clock: "Sunset is at ..." before the time and "Sunset
        // was at ..." after it.
        boolean isPast = dateTest.isInPast();

        return String.format("Sunset %s at %s.", (isPast) ? "was" : "is", getSunsetText());
    }

    public String temperatureSentence() {
        String tmp = "";

        // Sentences use the raw Fahrenheit value whatever the metric setting. They are empty when
        // WeatherReport.isPresent rejects the formatted value.
        String value = WeatherReport.formatNumber(temperature);
        if (WeatherReport.isPresent(value)) {
            tmp = String.format("The temperature is %s\u00ba.", value);
        }
        return tmp;
    }

    public String temperatureDegreesSentence() {
        String tmp = "";

        String value = WeatherReport.formatNumber(temperature);
        if (WeatherReport.isPresent(value)) {
            tmp = String.format("The temperature is %s degrees.", value);
        }
        return tmp;
    }

    public String windSentence() {
        // Four cases, depending on whether direction and speed are known. NW with 12.4 mph gives
        // "The wind is from the northwest at 12 miles per hour." Speed alone gives the speed-only
        // sentence, and neither gives "The wind is calm." An unknown direction counts as missing.
        String tmp = (String)getCompassPoints().get(windDirection);

        if ((tmp != null) && (windSpeed != null))
            tmp = String.format("The wind is from the %s at %.0f miles per hour.", tmp, Double.valueOf(windSpeed.doubleValue()));
        else if (tmp != null)
            tmp = String.format("The wind is from the %s.", tmp);
        else if (windSpeed != null) {
            tmp = String.format("The wind speed is %.0f miles per hour.", Double.valueOf(windSpeed.doubleValue()));
        } else {
            tmp = "The wind is calm.";
        }

        return tmp;
    }

    private String humiditySentence() {
        String tmp = "";

        String value = WeatherReport.formatNumber(humidity);
        if (WeatherReport.isPresent(value)) {
            tmp = String.format("The relative humidity is %s%%.", value);
        }
        return tmp;
    }

    private String humidityPercentSentence() {
        String tmp = "";

        String value = WeatherReport.formatNumber(humidity);
        if (WeatherReport.isPresent(value)) {
            tmp = String.format("The relative humidity is %s percent.", value);
        }
        return tmp;
    }

    private String gustSentence() {
        String tmp = "";

        String value = WeatherReport.formatNumber(windGust);
        if (WeatherReport.isPresent(value)) {
            tmp = String.format("The wind gust is %s miles per hour.", value);
        }
        return tmp;
    }

    private String visibilitySentence() {
        String tmp = "";

        // Uses visibilityMiles, which is 0 rather than null when the visibility key is absent.
        String value = WeatherReport.formatNumber(visibilityMiles);
        if (WeatherReport.isPresent(value)) {
            tmp = String.format("Visibility is %s miles.", value);
        }
        return tmp;
    }

    private String dewPointSentence() {
        String tmp = "";

        String value = WeatherReport.formatNumber(dewPoint);
        if (WeatherReport.isPresent(value)) {
            tmp = String.format("The dew point is %s\u00ba.", value);
        }
        return tmp;
    }

    private String dewPointDegreesSentence() {
        String tmp = "";

        String value = WeatherReport.formatNumber(dewPoint);
        if (WeatherReport.isPresent(value)) {
            tmp = String.format("The dew point is %s degrees.", value);
        }
        return tmp;
    }

    private String pressureSentence() {
        String tmp = "";

        // The pattern asks for two decimals, unlike the other sentences.
        String value = WeatherReport.formatNumber(pressure, "%.2f");
        if (WeatherReport.isPresent(value)) {
            tmp = String.format("The barometric pressure is %s inches.", value);
        }
        return tmp;
    }

    public String getSummaryLong() {
        // Sentences are joined with three spaces, and empty sentences still keep their separators.
        // For example, missing humidity leaves six spaces between the wind and gust sentences.
        return temperatureDegreesSentence() + "   " + windSentence() + "   " + humidityPercentSentence() + "   " + gustSentence() + "   " + visibilitySentence() + "   " + dewPointDegreesSentence() + "   " + pressureSentence() + "   " + sunsetSentence();
    }

    public String getSummaryShort() {
        // The short form uses single spaces and the degree-sign and percent-sign wording, and
        // leaves out the sunset sentence.
        return temperatureSentence() + " " + windSentence() + " " + humiditySentence() + " " + gustSentence() + " " + visibilitySentence() + " " + dewPointSentence() + " " + pressureSentence();
    }
}
