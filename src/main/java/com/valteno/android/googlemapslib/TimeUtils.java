package com.valteno.android.googlemapslib;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time parsing for the frame times.
 */
class TimeUtils {

    /** The time in the text from position pos, or null when it does not match the pattern. */
    static Calendar parseCalendar(String text, int pos, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        Date date = text != null ? format.parse(text, new ParsePosition(pos)) : null;
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTime(date);
        return calendar;
    }
}
