/*
 * Turns a zone abbreviation into a TimeZone. Standard and daylight US abbreviations map to one
 * region ID, so both follow daylight-saving rules, and any other text goes to TimeZone.getTimeZone
 * unchanged. Two resolvers are equal when their zones share rules and raw offset and agree on
 * daylight time at the moment equals runs.
 */
package com.valteno.android.core.dates;

import com.valteno.android.utils.ReflectUtils;

import java.util.Date;
import java.util.TimeZone;

public class ZoneResolver
{
    private TimeZone zone;
    public ZoneResolver(String zoneAbbreviation) {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unmapped
        // abbreviation yields GMT instead of failing.
        this.zone = TimeZone.getTimeZone(mapAbbreviation(zoneAbbreviation));
    }

    public TimeZone getTimeZone() {
        return this.zone;
    }

    private static String mapAbbreviation(String abbreviation) {

        String id = null;

        // Example: "EST" and "EDT" both give US/Eastern, so a resolver built from "EST" still
        // observes daylight time in summer.
        if ("EST".equals(abbreviation) || "EDT".equals(abbreviation)) {
            id = "US/Eastern";
        } else if ("CST".equals(abbreviation) || "CDT".equals(abbreviation)) {
            id = "US/Central";
        } else if ("MST".equals(abbreviation) || "MDT".equals(abbreviation)) {
            id = "US/Mountain";
        } else if ("PST".equals(abbreviation) || "PDT".equals(abbreviation)) {
            id = "US/Pacific";
        } else if ("AKST".equals(abbreviation) || "AKDT".equals(abbreviation)) {
            id = "US/Alaska";
        } else {
            id = abbreviation;
        }

        return id;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = ReflectUtils.isMatch(this, obj, ZoneResolver.class,
                new ReflectUtils.Matcher()
                {
                    @Override
                    public boolean matches(Object obj)
                    {
                        ZoneResolver otherResolver = (ZoneResolver)obj;

                        Date now = new Date();
                        return zone.hasSameRules(otherResolver.zone) &&
                                zone.getRawOffset() == otherResolver.zone.getRawOffset() &&
                                zone.inDaylightTime(now) == otherResolver.zone.inDaylightTime(now);
                    }
                });
        return result;
    }
}
