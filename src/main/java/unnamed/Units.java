/*
 * Converts between the two units of temperature, speed and pressure. Each convert returns the
 * value as it is when the units match, and otherwise converts into to's unit, since each enum has
 * only two values.
 */
package unnamed;

/**
 * The units the forecasts come in and can be shown in, with conversions between them.
 */
public class Units {

    public enum TemperatureUnit { FAHRENHEIT, CELSIUS }

    public enum SpeedUnit { MILES_PER_HR, KM_PER_HR }

    public enum PressureUnit { INCHES_HG, KILOPASCAL }

    /**
     * One mile is 1.609344 km; one inch of mercury is about 3.386389 kPa.
     */
    private static final double KM_PER_MILE = 1.609344;
    private static final double KPA_PER_INHG = 3.386389;

    public static double convert(double value, TemperatureUnit from, TemperatureUnit to) {
        if (from == to) {
            return value;
        }
        // 212 °F to Celsius gives (212 − 32) × 5 / 9 = 100; 100 °C back gives 100 × 9 / 5 + 32 =
        // 212.
        return to == TemperatureUnit.CELSIUS ? (value - 32) * 5 / 9 : value * 9 / 5 + 32;
    }

    public static double convert(double value, SpeedUnit from, SpeedUnit to) {
        if (from == to) {
            return value;
        }
        // 60 mph gives 60 × 1.609344 ≈ 96.56 km/h.
        return to == SpeedUnit.KM_PER_HR ? value * KM_PER_MILE : value / KM_PER_MILE;
    }

    public static double convert(double value, PressureUnit from, PressureUnit to) {
        if (from == to) {
            return value;
        }
        // 29.92 inHg gives 29.92 × 3.386389 ≈ 101.32 kPa.
        return to == PressureUnit.KILOPASCAL ? value * KPA_PER_INHG : value / KPA_PER_INHG;
    }
}
