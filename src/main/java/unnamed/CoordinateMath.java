package unnamed;

/**
 * Contains utility methods to help with geographic math operations.
 */

public class CoordinateMath {

    /**
     * Rounds the value to the nearest thousandth, with halves rounded up.
     * @return a rounded value of the input value.
     */
    private static double roundToThousandth(double inFloat) {
        // Adds 0.5 and then floors, e.g. 12.3456 gives 12345.6 + 0.5, floored to 12346, then
        // 12.346.
        return ((int) Math.floor(inFloat * 1000 + 0.5)) / 1000.0;
    }

    /**
     * Converts a value in degrees to it's corresponding value in minutes.
     * @return the degrees expressed in minutes
     */
    public static double degreesToMinutes (double inDegrees) {
        // The input is rounded first, e.g. 1.2344 degrees becomes 1.234, then 74.04 minutes.
        return roundToThousandth(inDegrees) * 60.0;
    }

    /**
     * Converts a value in minutes to it's corresponding value in degrees.
     * @return the minutes expressed in degrees
     */
    public static double minutesToDegrees (double inMinutes) {
        return inMinutes / 60.0;
    }

    /**
     * Adds one turn at most, e.g. -90 gives 270, but -400 stays negative.
     */
    public static double wrapTo360(double value) {
        return (value < 0.0) ? value + 360.0 : value;
    }

    /**
     * e.g. 270 gives -90, and 180 itself maps to -180.
     */
    public static double wrapTo180(double value) {
        return (value >= 180.0) ? value - 360.0 : value;
    }
}
