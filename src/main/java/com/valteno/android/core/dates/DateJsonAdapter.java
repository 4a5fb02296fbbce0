package com.valteno.android.core.dates;

import com.valteno.android.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.mi;
import unnamed.mj;
import unnamed.mk;
import unnamed.mn;
import unnamed.mo;
import unnamed.mr;
import unnamed.ms;

/**
 * Writes a WDTDate as its zone ID plus separate calendar fields, and reads them back through
 * WDTDate's constructor taking the same keys.
 */
public class DateJsonAdapter implements mj, ms<WDTDate>
{
    @Override
    public Object b(mk json, Type typeofT, mi context) throws mo
    {
        return fromJson(json, typeofT, context);
    }

    @Override
    public mk a(WDTDate date, Type typeofT, mr context)
    {
        GregorianCalendar calendar = date.getCalendar();

        String timezone = calendar.getTimeZone().getID();

        Integer year = calendar.get(Calendar.YEAR);
        // Month stays 0-based, because WDTDate passes it straight to Calendar.set. Milliseconds
        // are not written, so a round trip drops them.
        Integer month = calendar.get(Calendar.MONTH);
        Integer day = calendar.get(Calendar.DAY_OF_MONTH);

        Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
        Integer minute = calendar.get(Calendar.MINUTE);
        Integer second = calendar.get(Calendar.SECOND);

        mn json = new mn();
        json.a("timezone", timezone);
        json.a("year", year);
        json.a("month", month);
        json.a("day", day);
        json.a("hour", hour);
        json.a("minute", minute);
        json.a("second", second);

        return json;
    }

    public WDTDate fromJson(mk json, Type typeofT, mi context) throws mo
    {
        WDTDate obj;

        try {
            mn jsonObj = json.l();
            obj = new WDTDate(jsonObj);
        } catch (IllegalStateException e) {
            // Not a JSON object
            obj = null;
        }

        return obj;
    }

    public static mn toJsonObject(WDTDate date) {
        // Null in gives null out, in both directions.
        return date == null ? null : JsonUtils.asJsonObject(JsonUtils.toJsonElement(date, WDTDate.class, new DateJsonAdapter()));
    }

    public static WDTDate fromJsonObject(mn json) {
        return json == null ? null : (WDTDate) JsonUtils.fromJsonElementOf(json, WDTDate.class, new DateJsonAdapter());
    }
}
