/*
 * Parses and formats date strings with SimpleDateFormat instances held in a static cache keyed by
 * zone ID and pattern, so formatters with the same pattern and zone share one instance. Each
 * constructor fixes the zone, registers the pattern and stores only the key, which later calls use
 * to look the format up again. Parsing goes through parseToDate, which yields null on failure.
 * parseDate wraps a parsed Date in a WDTDate carrying this formatter's zone, and parseMillis turns
 * it into epoch millis or 0.
 */
package com.valteno.android.core.dates;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter
{
    /**
     * Created lazily inside isCached, so registerFormat must run before getCachedFormat; both
     * constructors do this.
     */
    private static HashMap<String, SimpleDateFormat> formatCache;

    private static String cacheKey(String pattern, TimeZone timeZone) {
        // Example: pattern "yyyy-MM-dd" in zone UTC gives the key "UTC-yyyy-MM-dd".
        return String.format("%s-%s", timeZone.getID(), pattern);
    }

    private static SimpleDateFormat getCachedFormat(String key) {
        return formatCache.get(key);
    }

    private static boolean isCached(String key) {

        if (formatCache == null) {
            formatCache = new HashMap<>();
        }

        return formatCache.containsKey(key);
    }

    private static String registerFormat(String pattern, TimeZone timeZone) {

        String key = cacheKey(pattern, timeZone);
        if (!isCached(key)) {

            // Locale.US keeps month names, weekday names and digits independent of the device
            // locale.
            SimpleDateFormat newFormat = new SimpleDateFormat(pattern, Locale.US);
            newFormat.setTimeZone(timeZone);
            formatCache.put(key, newFormat);
        }

        return key;
    }

    private String formatKey;
    private TimeZone zone;

    public DateFormatter(String pattern) {
        this.zone = TimeZone.getDefault();
        this.formatKey = registerFormat(pattern, this.zone);
    }

    public DateFormatter(String pattern, TimeZone timeZone) {
        // A null zone falls back to UTC here, while the one-argument constructor uses the device
        // default.
        this.zone = timeZone != null ? timeZone : TimeZone.getTimeZone("UTC");
        this.formatKey = registerFormat(pattern, this.zone);
    }

    public TimeZone getTimeZone() {
        return this.zone;
    }

    public WDTDate parseDate(String timestamp) {

        WDTDate result;

        if (timestamp == null) {

            result = null;
        } else {

            Date parsed = parseToDate(timestamp);
            result = parsed != null ? new WDTDate(parsed, this.zone) : null;
        }

        return result;
    }

    public long parseMillis(String timestamp) {

        // Null or unparseable input returns 0, which looks the same as a timestamp at the epoch
        // itself.
        long millis = 0;

        if (timestamp != null) {

            Date parsed = parseToDate(timestamp);
            if (parsed != null) {
                millis = parsed.getTime();
            }
        }

        return millis;
    }

    public String format(WDTDate date) {

        String result;

        if (date == null) {

            result = null;
        } else {

            result = getCachedFormat(this.formatKey).format(date.toDate());
        }

        return result;
    }

    /**
     * Parses an input with the cached format.
     *
     * @param timestamp Parsed to a Date object, or null if it cannot be parsed
     */
    private Date parseToDate(String timestamp) {

        Date parsed;

        if (timestamp == null) {
            parsed = null;
        } else {
            parsed = null;
            try {

                // The ParsePosition overload of parse returns null on a mismatch instead of
                // throwing ParseException.
                ParsePosition position = new ParsePosition(0);

                parsed = getCachedFormat(
                        this.formatKey).parse(timestamp, position);
            } catch ( Exception e) {}
        }

        return parsed;
    }
}
