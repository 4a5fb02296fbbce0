/*
 * Wraps a GregorianCalendar so that one value carries both an instant and the zone it is shown in.
 * It can be built from the current time, epoch millis, timestamps, RFC 822 or ISO 8601 strings,
 * month/day/year strings, JSON fields or a parcel. Constructors that take a calendar or another
 * WDTDate clone it. However, getCalendar hands out the internal calendar and addToCalendar changes
 * it in place, so instances are mutable. Ordering looks only at epoch millis, while equals
 * compares whole calendars.
 */
package com.valteno.android.core.dates;

import android.os.Parcel;
import android.os.Parcelable;

import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.ReflectUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.JsonObject;

/**
 * WDTDate represents a date such as
 *  08/20/2016 11:20 AM, EST
 */
public class WDTDate implements Parcelable, Serializable, Comparable, Comparator
{
    /**
     * Derived at class load: 60000 per minute, 3600000 per hour and 86400000 per day, all within
     * int range.
     */
    public static int MILLIS_PER_SECOND = 1000;
    public static int MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
    public static int MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    public static int MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    /**
     * Holds both the instant and the display zone; every getter reads from it.
     */
    private GregorianCalendar calendar;

    /**
     * Get a WDTDate that represents right now according to the epoch.
     */
    public static WDTDate now() {
        return new WDTDate();
    }

    /**
     * Get a WDTDate that represents the UTC epoch.
     */
    public static WDTDate utcEpoch() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        return new WDTDate(0, utc);
    }

    /**
     * Get a WDT date for a given timestamp in a given timezone.
     *
     * @param zone NULL, or the timezone for the given timestamp
     */
    public static WDTDate fromTimeStamp(WDTTimeStamp stamp, TimeZone zone) {
        return new WDTDate(stamp, zone);
    }

    public static WDTDate parse(String dateString) {

        // The parser's calendar keeps its own zone; a null result from the parser gives null.
        GregorianCalendar cal = (GregorianCalendar)DateTimeUtils.parseRfc822(dateString);
        return cal != null ? new WDTDate(cal) : null;

    }

    public static WDTDate parseUtc(String dateString) {

        GregorianCalendar cal;
        try {
            // The parsed instant is kept and the copy's zone is switched to UTC, so fields read
            // later are UTC wall-clock values; a ParseException yields null.
            cal = (GregorianCalendar)DateTimeUtils.parseIso8601(dateString);
        }
        catch ( ParseException e1) {
            cal = null;
        }

        return cal != null ?
            new WDTDate(cal, TimeZone.getTimeZone("UTC")) :
            null;
    }

    public static long differenceMillis(WDTDate lesserDate, WDTDate greaterDate) {

        long millis;

        // A null argument counts as the epoch. With lesserDate null and greaterDate at 5000 ms the
        // result is 5000; with greaterDate null and lesserDate at 5000 it is -5000. The result is
        // negative whenever lesserDate is actually the later one.
        if (lesserDate == null && greaterDate == null) {
            millis = 0;
        } else if (lesserDate != null && greaterDate == null) {
            millis = -lesserDate.getMillis();
        } else if (lesserDate == null && greaterDate != null) {
            millis = greaterDate.getMillis();
        } else {
            millis = greaterDate.getMillis() - lesserDate.getMillis();
        }

        return millis;
    }

    /**
     * @param timeZone Defaults to UTC if null is supplied
     */
    private static GregorianCalendar toCalendar(Date date, TimeZone timeZone) {

        // The locale fixes week rules such as the first day of the week, independent of the
        // device.
        GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance(timeZone != null ? timeZone :
                TimeZone.getTimeZone("UTC"), Locale.US);
        cal.setTime(date);

        return cal;
    }

    public static WDTDate plus(WDTDate date, int calendarField, int amount) {
        WDTDate dateNew = null;

        // Cloning leaves the input untouched. Calendar.add carries into larger fields and clamps
        // the day, so adding 1 MONTH to January 31 gives the last day of February.
        GregorianCalendar cal  = (GregorianCalendar)date.getCalendar().clone();
        cal.add(calendarField, amount);
        dateNew = new WDTDate(cal);

        return dateNew;
    }

    public WDTDate() {
        calendar = new GregorianCalendar();
    }

    public WDTDate(GregorianCalendar calendar) {
        this.calendar = (GregorianCalendar)calendar.clone();
    }

    public WDTDate(GregorianCalendar calendar, TimeZone timeZone) {
        this.calendar = (GregorianCalendar)calendar.clone();
        // setTimeZone keeps the instant and changes only how its fields read, so the same moment
        // is shown in timeZone.
        this.calendar.setTimeZone(timeZone);
    }

    /**
     * @param timeZone May be NULL so that we default to UTC
     */
    public WDTDate(WDTTimeStamp stamp, TimeZone timeZone) {
        this.calendar = toCalendar(new Date(stamp.getMillis()), timeZone);
    }

    /**
     * @param timeZone May be NULL so that we default to UTC
     */
    public WDTDate(long millis, TimeZone timeZone) {
        this.calendar = toCalendar(new Date(millis), timeZone);
    }

    public WDTDate(String month, String day, String year, TimeZone timeZone) {

        // The strings are 1-based and Integer.valueOf throws NumberFormatException on non-numeric
        // text. Example: "8", "20", "2016" sets month field 7, which is midnight on August 20,
        // 2016 in timeZone.
        int nonZeroMonth = Integer.valueOf(month);
        int nonZeroDay = Integer.valueOf(day);
        int nonZeroYear = Integer.valueOf(year);

        this.calendar = new GregorianCalendar(timeZone, Locale.US);
        this.calendar.set(nonZeroYear, nonZeroMonth-1, nonZeroDay, 0,0,0);
    }

    public WDTDate(Date date, TimeZone timeZone) {
        this.calendar = toCalendar(date, timeZone);
    }

    public WDTDate(WDTDate date) {
        this.calendar = (GregorianCalendar)date.getCalendar().clone();
    }

    public WDTDate(JsonObject json) {

        // Any one of year, month or day is enough to take the field path; otherwise the value is
        // the current time in the default zone. month is zero-based, matching
        // DateJsonAdapter.serialize.
        boolean yearPresent = json.has("year") || json.has("month") || json.has("day");
        if (yearPresent) {

            String timeZone = JsonUtils.getString(json, "timezone");

            int year = JsonUtils.getInt(json, "year");
            int month = JsonUtils.getInt(json, "month");
            int day = JsonUtils.getInt(json, "day");

            int hour = JsonUtils.getInt(json, "hour");
            int minute = JsonUtils.getInt(json, "minute");
            int second = JsonUtils.getInt(json, "second");

            // A missing timezone falls back to the device default zone, unlike the Date and millis
            // constructors, which fall back to UTC.
            this.calendar = (GregorianCalendar) GregorianCalendar.getInstance(timeZone != null ?
                    TimeZone.getTimeZone(timeZone) : TimeZone.getDefault(), Locale.US);
            this.calendar.set(year, month, day, hour, minute, second);
            this.calendar.set(Calendar.MILLISECOND, 0);
        } else {
            this.calendar = new GregorianCalendar();
        }
    }

    public long getMillis() {
        return this.calendar.getTimeInMillis();
    }

    public Date toDate() {
        return this.calendar.getTime();
    }

    public GregorianCalendar getCalendar() {
        return calendar;
    }

    public TimeZone getTimeZone() {
        return this.calendar.getTimeZone();
    }

    public boolean isInPast() {

        // The zone does not change what is compared, since before compares epoch millis.
        Calendar now = GregorianCalendar.getInstance(this.getTimeZone());

        return this.calendar.before(now);
    }

    public String getShortWeekday() {
        return this.calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
    }

    public String getLongWeekday() {
        return this.calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
    }

    public long millisToNow() {
        Calendar now = GregorianCalendar.getInstance(this.getTimeZone());

        // now is passed as the lesser date, so the result is positive for future dates. A date
        // 90000 ms ahead gives 90000, and minutesToNow then gives 1 through integer division.
        return differenceMillis(new WDTDate((GregorianCalendar)now), this);
    }

    public long minutesToNow() {
        return millisToNow() / WDTDate.MILLIS_PER_MINUTE;
    }

    public long differenceMillis(WDTDate date) {
        // Returns this minus date in millis, so the result is positive when this is later.
        return WDTDate.differenceMillis(date, this);
    }

    public boolean isLaterDay(WDTDate date) {

        boolean result;

        // Perform normal date-time comparison
        result = this.calendar.after(date.calendar);

        if (!result) {
            return result;
        }

        // Dates within the same minute do not count as later
        if (isSameMinute(date, this.getTimeZone())) {
            result = false;
        }

        return result;
    }

    public boolean isSameDay(WDTDate date, TimeZone timeZone) {

        // Clones keep both dates unchanged while their fields are recomputed in the one zone
        // passed in. So a UTC date and an Eastern date at the same instant are judged by that
        // zone's calendar day.
        GregorianCalendar _ourCal = (GregorianCalendar)this.calendar.clone();
        GregorianCalendar _argCal = (GregorianCalendar)date.calendar.clone();

        _ourCal.setTimeZone(timeZone);
        _argCal.setTimeZone(timeZone);

        boolean yearMatch = (_ourCal.get(Calendar.YEAR) == _argCal.get(Calendar.YEAR));
        boolean monthMatch = (_ourCal.get(Calendar.MONTH) == _argCal.get(Calendar.MONTH));
        boolean dayMatch = (_ourCal.get(Calendar.DAY_OF_MONTH) == _argCal.get(Calendar.DAY_OF_MONTH));

        return (yearMatch && monthMatch && dayMatch);
    }

    public boolean isSameMinute(WDTDate date, TimeZone timeZone) {

        GregorianCalendar _ourCal = (GregorianCalendar)this.calendar.clone();
        GregorianCalendar _argCal = (GregorianCalendar)date.calendar.clone();

        _ourCal.setTimeZone(timeZone);
        _argCal.setTimeZone(timeZone);

        boolean yearMatch = (_ourCal.get(Calendar.YEAR) == _argCal.get(Calendar.YEAR));
        boolean monthMatch = (_ourCal.get(Calendar.MONTH) == _argCal.get(Calendar.MONTH));
        boolean dayMatch = (_ourCal.get(Calendar.DAY_OF_MONTH) == _argCal.get(Calendar.DAY_OF_MONTH));
        boolean hourMatch = (_ourCal.get(Calendar.HOUR_OF_DAY) == _argCal.get(Calendar.HOUR_OF_DAY));
        boolean minuteMatch = (_ourCal.get(Calendar.MINUTE) == _argCal.get(Calendar.MINUTE));

        return (yearMatch && monthMatch && dayMatch && hourMatch && minuteMatch);
    }

    public void addToCalendar(int calendarField, int amount) {
        this.calendar.add(calendarField, amount);
    }

    @Override
    public String toString()
    {

        int year = this.calendar.get(Calendar.YEAR);
        int month = this.calendar.get(Calendar.MONTH)+1;
        int day = this.calendar.get(Calendar.DAY_OF_MONTH);

        int hour = this.calendar.get(Calendar.HOUR);
        int minute = this.calendar.get(Calendar.MINUTE);

        int amPmValue = this.calendar.get(Calendar.AM_PM);
        String amPm = (amPmValue == 0) ? "AM" : "PM";


        String timeZone = this.calendar.getTimeZone().getID();

        // Example: August 20, 2016 at 11:20 in US/Eastern prints "8/20/2016 11:20 AM, US/Eastern";
        // MONTH is zero-based, hence the +1 above.
        return String.format(Locale.US, "%d/%d/%d %d:%02d %s, %s", month, day, year,
                hour, minute, amPm, timeZone);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {


        // Only wall-clock fields down to the second are written, in the order the private Parcel
        // constructor reads them. Zone and milliseconds are not carried, so the reader rebuilds
        // the fields in its own default zone.
        dest.writeInt(this.calendar.get(Calendar.YEAR));
        dest.writeInt(this.calendar.get(Calendar.MONTH));
        dest.writeInt(this.calendar.get(Calendar.DAY_OF_MONTH));

        dest.writeInt(this.calendar.get(Calendar.HOUR_OF_DAY));
        dest.writeInt(this.calendar.get(Calendar.MINUTE));
        dest.writeInt(this.calendar.get(Calendar.SECOND));

    }

    public static final Creator<WDTDate> CREATOR = new Creator<WDTDate>()
    {
        @Override
        public WDTDate createFromParcel(Parcel source)
        {
            return new WDTDate(source);
        }

        @Override
        public WDTDate[] newArray(int size)
        {
            return new WDTDate[size];
        }
    };

    private WDTDate(Parcel source) {
        int year = source.readInt();
        int month = source.readInt();
        int day = source.readInt();

        int hourOfDay = source.readInt();
        int minute = source.readInt();
        int second = source.readInt();

        this.calendar = new GregorianCalendar(year, month, day, hourOfDay, minute, second);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Calendar.equals also compares zone and calendar settings. So the same instant in two
        // zones is unequal here, even though compareTo returns 0 for it.
        boolean valid = ReflectUtils.isMatch(this, obj, WDTDate.class,
                new ReflectUtils.Matcher()
                {
                    @Override
                    public boolean matches(Object obj)
                    {
                        WDTDate other = (WDTDate)obj;
                        return WDTDate.this.calendar.equals(other.calendar);
                    }
                });
        return valid;
    }

    public int compareTo(Object obj) {
        // The cast throws ClassCastException for any argument that is not a WDTDate.
        return compareWith((WDTDate)obj);
    }

    public int compareWith(WDTDate date) {
        int result;

        // Explicit comparisons avoid narrowing a long difference to int, which could overflow.
        long millis1 = this.getMillis(), millis2 = date.getMillis();

        if (millis1 < millis2) {
            result = -1;
        } else if (millis1 > millis2) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    public int compare(Object obj, Object obj1) {
        return compareDates((WDTDate)obj, (WDTDate)obj1);
    }

    public int compareDates(WDTDate date, WDTDate date1) {
        return date.compareWith(date1);
    }
}
