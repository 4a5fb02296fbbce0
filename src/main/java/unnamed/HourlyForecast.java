/*
 * Holds one hour of forecast, read from a raw map through TypedMap and timed by the epoch_UTC
 * seconds in the formatter's time zone. Values keep the feed's units, Fahrenheit and mph. Only
 * getTempText and getWindText convert them, choosing metric or imperial from AppSettings.isMetric
 * on each call. The other getters return the stored numbers unchanged.
 */
package unnamed;

import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.core.dates.WDTTimeStamp;

import java.util.HashMap;

public class HourlyForecast {
    private String summaryDate = null,
        validDay = null,
        windDir = null,
        skyCover = null,
        weather = null,
        iconCode = null;
    private Number temp = null,
        apparentTemp = null,
        dewPoint = null,
        humidity = null,
        precipChance = null,
        windSpeed = null,
        windDirDeg = null,
        skyCoverPct = null;
    private WDTDate time = null;
    private Boolean isDay = null;
    private DateFormatter zone = null;

    public UnitFormatter formatter = null;

    public HourlyForecast(HashMap<String, Object> data, DateFormatter zone, UnitFormatter formatter) {
        TypedMap destination = TypedMap.fromMap(data);

        summaryDate = destination.getString("summary_date");
        // epoch_UTC is taken as whole seconds, narrowed to int, and turned into a date in zone's
        // time zone, so zone must be non-null.
        time = WDTDate.fromTimeStamp(WDTTimeStamp.fromSeconds(destination.getInteger("epoch_UTC").intValue()), zone.getTimeZone());

        this.zone = zone;
        validDay = destination.getString("day_valid");
        windDir = destination.getString("wnd_dir");
        skyCover = destination.getString("sky_cover");
        weather = destination.getString("wx");
        iconCode = destination.getString("icon_code");
        temp = destination.getDouble("temp_F");
        apparentTemp = destination.getDouble("apparent_temp_F");
        dewPoint = destination.getDouble("dewp_F");
        humidity = destination.getDouble("rh");
        precipChance = destination.getDouble("pop_pct");
        windSpeed = destination.getDouble("wnd_spd_mph");
        windDirDeg = destination.getDouble("wnd_dir_deg");
        skyCoverPct = destination.getDouble("sky_cover_pct");
        // True when day_night is "day". A missing day_night counts as night.
        isDay = "day".equals(destination.getString("day_night"));

        this.formatter = formatter;
    }

    public WDTDate getTime() {
        return time;
    }

    public String getWindDir() {
        return windDir;
    }

    public String getWeather() {
        return weather;
    }

    public String getIconCode() {
        return iconCode;
    }

    public String getTempText() {
        Units.TemperatureUnit targetUnit = AppSettings.isMetric() ? Units.TemperatureUnit.CELSIUS : Units.TemperatureUnit.FAHRENHEIT;
        // The source unit is always Fahrenheit, and formatter must be set before this is called.
        return formatter.formatTemperature(this.temp, Units.TemperatureUnit.FAHRENHEIT, targetUnit);
    }

    public Number getTemp() {
        return temp;
    }

    public Number getHumidity() {
        return humidity;
    }

    public Number getPrecipChance() {
        return precipChance;
    }

    public String getWindText() {
        // The source unit is always miles per hour, and the target is kilometres per hour when
        // metric is on.
        Units.SpeedUnit targetUnit = AppSettings.isMetric() ? Units.SpeedUnit.KM_PER_HR : Units.SpeedUnit.MILES_PER_HR;
        return formatter.formatVelocity(this.windSpeed, Units.SpeedUnit.MILES_PER_HR, targetUnit);
    }

    public Number getWindSpeed() {
        return windSpeed;
    }

    public Number getWindDirDeg() {
        return windDirDeg;
    }

    public Number getSkyCoverPct() {
        return skyCoverPct;
    }
}
