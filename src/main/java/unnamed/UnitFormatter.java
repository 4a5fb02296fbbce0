/*
 * Formats temperatures, speeds and pressures as text with a unit symbol. Each format method
 * converts the value with Units.convert, formats it to a fixed number of decimals and appends a
 * string resource chosen by unit kind, measurement system and symbol style. A null value gives
 * "--". The system accepts only "us" or "metric", and getDefaultSystem picks one from the device
 * locale's country.
 */
package unnamed;

import com.valteno.android.utils.AppResources;

import java.util.Locale;

public class UnitFormatter {

    /**
     * Computed once when the class loads, from the default locale at that moment; later locale
     * changes do not affect it.
     */
    private static boolean defaultMetric = !isUSCountry();
    private String initialSystem = "us";
    private String system = "us";
    private String symbolStyle = "symbol";

    private static boolean isUSCountry() {
        String currentCountry = Locale.getDefault().getCountry();
        // US, MM and LR make the default "us"; any other country makes it "metric".
        return "US".equals(currentCountry) || "MM".equals(currentCountry) || "LR".equals(currentCountry);
    }

    public static String getDefaultSystem() {
        return defaultMetric ? "metric" : "us";
    }

    public UnitFormatter(String initialSystem) {
        // Any other value, including null, is ignored and the system stays "us".
        if ("us".equals(initialSystem) || "metric".equals(initialSystem)) {
            this.system = initialSystem;
        }
    }

    public void setSystem(String system) {
        if ("us".equals(system) || "metric".equals(system)) {
            this.system = system;
        }
    }

    public String formatTemperature(Number temperature, Units.TemperatureUnit sourceUnit, Units.TemperatureUnit target) {
        return temperature != null ? formatValue(Units.convert(temperature.doubleValue(), sourceUnit, target), 0, "temperature") : "--";
    }

    public String formatVelocity(Number speed, Units.SpeedUnit sourceUnit, Units.SpeedUnit target) {
        return speed != null ? formatValue(Units.convert(speed.doubleValue(), sourceUnit, target), 0, "velocity") : "--";
    }

    public String formatPressure(Number pressure, Units.PressureUnit sourceUnit, Units.PressureUnit target) {
        return pressure != null ? formatValue(Units.convert(pressure.doubleValue(), sourceUnit, target), 2, "pressure") : "--";
    }

    private String formatValue(double doubleValue, int decimal, String unit) {
        // The resource name is built as kind_system_style, for example temperature_metric_symbol.
        String symbol = AppResources.getStringByName(String.format("%s_%s_%s", unit, this.system, this.symbolStyle));
        // The inner format builds the pattern: 2 decimals gives "%.2f%s", so 101.594 with a symbol
        // of " kPa" prints "101.59 kPa".
        return String.format(String.format("%%.%df%%s", decimal), doubleValue, symbol);
    }
}
