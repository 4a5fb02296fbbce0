/*
 * Converts epoch milliseconds into labels and formatted strings, and parses RFC 822 and ISO 8601
 * date text into Calendar objects. Formatting goes through android.text.format.Time and then
 * rewrites its output. Each parser tries the formatters of a static array in order and returns the
 * first that succeeds. The formatters are shared by every call, and the Calendar a parser returns
 * is that formatter's own, so a later parse with the same formatter changes it.
 */
package com.valteno.android.utils;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public final class DateTimeUtils
{

	public static int MILLIS_PER_SECOND = 1000;
	/**
	 * Each constant is built from the one declared above it, so their order matters: a minute is
	 * 60,000, an hour 3,600,000 and a day 86,400,000 milliseconds, which still fits in an int.
	 */
	public static int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
	public static int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
	public static int MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;


	private static SimpleDateFormat timeFormat12 = new SimpleDateFormat( "h:mm a" );
	private static SimpleDateFormat timeFormat24 = new SimpleDateFormat( "HH:mm" );

	private final static Locale posixLocale = new Locale( "en", "US", "POSIX" );
	/**
	 * parse(String) accepts a match of only the leading part of the text, so an earlier pattern
	 * can succeed on text meant for a later one. The order of this array is therefore significant.
	 */
	private static final SimpleDateFormat[] rfc822Formats = new SimpleDateFormat[] {
			new SimpleDateFormat( "EEE, d MMM yy HH:mm:ss z", Locale.US ),
			new SimpleDateFormat( "EEE, d MMM yy HH:mm z", Locale.US ),
			new SimpleDateFormat( "EEE, d MMM yyyy HH:mm:ss z", Locale.US ),
			new SimpleDateFormat( "EEE, d MMM yyyy HH:mm z", Locale.US ),
			new SimpleDateFormat( "d MMM yy HH:mm z", Locale.US ),
			new SimpleDateFormat( "d MMM yy HH:mm:ss z", Locale.US ),
			new SimpleDateFormat( "d MMM yyyy HH:mm z", Locale.US ),
			new SimpleDateFormat( "d MMM yyyy HH:mm:ss z", Locale.US ) };

	/**
	 * The first pattern has no zone. The second takes a numeric offset such as -0800.
	 */
	private static final SimpleDateFormat[] iso8601Formats = new SimpleDateFormat[] {
			new SimpleDateFormat( "yyyy'-'MM'-'dd'T'HH':'mm':'ss", posixLocale ),
			new SimpleDateFormat( "yyyy'-'MM'-'dd'T'HH':'mm':'ssZZZ" ) };


	public static long now() {
		return System.currentTimeMillis();
	}

	public static long currentSeconds() {
		return System.currentTimeMillis() / MILLIS_PER_SECOND;
	}

	/**
	 * The arguments are swapped before delegating, so difference(10, 4) and elapsed(4, 10) both
	 * give 6.
	 */
	public static long difference( long to, long from ) {
		return elapsed( from, to );
	}

	public static long elapsed( long from, long to ) {
		return to - from;
	}

	/**
	 * This form of parse returns null instead of throwing when the text at pos does not match.
	 */
	public static Date parseAt( String dateTime, int pos, SimpleDateFormat format ) {
		return format.parse( dateTime, new ParsePosition( pos ) );
	}

	public static String formatCalendar( Calendar calendar, String format ) {
		return formatTime( calendar.getTime().getTime(), format );
	}

	/**
	 * Formats a time with {@link Time#format(String)} patterns; "%Z" is replaced by the
	 * short time zone name.
	 */
	public static String formatTime( long time, String format ) {
		// "%Z" is swapped for the marker "*Z*", which passes through Time.format. Further down,
		// the marker is replaced with the zone name from SimpleDateFormat.
		String nineVformat = new String(format);

		boolean showTimezone = (format.contains("%Z"));
		if (showTimezone) {
			nineVformat = nineVformat.replace( "%Z", "*Z*" );
		}

		Time dateTime = new Time();
		dateTime.set( time );

		// Format time
		String formatted = dateTime.format( nineVformat );

		// Format must be upper case (e.g. "PM")
		if (nineVformat.contains("%p") && formatted.contains( " am" )) {
			formatted = formatted.replace( " am", " AM" );
		}

		if (nineVformat.contains("%p") && formatted.contains( " pm" )) {
			formatted = formatted.replace( " pm", " PM" );
		}

		// Drop leading zero when present ("06" to "6")
		if (formatted.startsWith( "0" )) {
			// Only the first character is checked, so "06:05 PM" becomes "6:05 PM".
			formatted = formatted.substring( 1 );
		}

		if (showTimezone) {
			// The zone name is taken for the current moment in the default zone, not for the time
			// being formatted.
			formatted = formatted.replace( "*Z*", new SimpleDateFormat( "zzz", Locale.US ).format( new Date() ) );
		}

		// Drop zero padding after slashes (e.g. "5/06" to "5/6")
		return formatted.replaceAll( "/0", "/" );
	}

	public static String expiryLabel( long expire ) {
		long diff = expire - System.currentTimeMillis();
		long hours = diff / MILLIS_PER_HOUR;
		long remainder = diff - MILLIS_PER_HOUR * hours;
		long min = remainder / MILLIS_PER_MINUTE;
		String hourStr = Long.valueOf( Math.abs( hours ) ).toString();
		String minStr = Long.valueOf( Math.abs( min ) ).toString();

		// Example: with 90 minutes left, diff is 5,400,000, hours 1, remainder 1,800,000 and min
		// 30, giving "Expires in 1h 30m". With 30 seconds left, hours and min are both 0, giving
		// "Expired". For a past time both values are negative and are printed through Math.abs.
		if (diff > 0) {
			if (hours > 0) {
				return "Expires in " + hourStr + "h " + minStr + "m";
			}

			else if (min > 0.5) {
				return "Expires in " + minStr + "m";
			}

			else {
				return "Expired";
			}
		}

		else {
			return "Expired " + hourStr + "h " + minStr + "m ago";
		}
	}

	public static Calendar parseRfc822( String pubDate ) {

		// Normalize "UT" and "Z" zone designators to "UTC"
		if (pubDate.endsWith( " UT" )) {
			// Only a trailing " UT" or " Z" triggers this, but replace rewrites every occurrence
			// in the text.
			pubDate = pubDate.replace( " UT", " UTC" );
		}

		if (pubDate.endsWith( " Z" )) {
			pubDate = pubDate.replace( " Z", " UTC" );
		}

		Calendar calendar = null;
		for (SimpleDateFormat sdf : rfc822Formats) {
			try {
				sdf.parse( pubDate );
				// A parse that throws leaves calendar null and the loop moves on to the next
				// pattern. If no pattern matches, null is returned.
				calendar = sdf.getCalendar();
			}
			catch ( ParseException ex ) {
				// ignore
			}

			if (calendar != null) {
				return calendar;
			}
		}

		return null;
	}


	/**
	 * Example: "2013-08-26T08:10:25Z" becomes "2013-08-26T08:10:25-0000". The first pattern stops
	 * at index 19, short of the length 24, so it is rejected, and the second pattern matches. Note
	 * that replace changes every "Z" in the text.
	 */
	public static Calendar parseIso8601( String iso8601 ) throws ParseException {
		// Remove Z from expiry and replace with -0000
		String tz = iso8601.replace( "Z", "-0000" );
		// Fractional seconds are dropped and an offset written "+05:00" becomes "+0500", so that
		// the whole text matches one of the patterns.
		tz = tz.replaceFirst( "(:\\d\\d)\\.\\d+", "$1" ).replaceFirst( "([+-]\\d\\d):(\\d\\d)$", "$1$2" );
		Calendar calendar = null;
		for (SimpleDateFormat sdf : iso8601Formats) {
			try {
				// Text without an offset is read as UTC, and the zone stays set on the shared
				// formatter.
				sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
				ParsePosition position = new ParsePosition( 0 );
				sdf.parse( tz, position );
				// A match that stops before the end of the text is turned into a failure. A failed
				// parse also leaves the index at 0, so it lands here as well.
				if (position.getIndex() != tz.length()) {
					throw new ParseException( tz, position.getIndex() );
				}
				calendar = sdf.getCalendar();
			}
			catch ( ParseException ex ) {
				// ignore
			}

			if (calendar != null) {
				return calendar;
			}
		}


		// This point is reached only when neither array pattern consumed the whole text. These
		// formatters use the default time zone, and a ParseException from the second attempt
		// propagates to the caller.
		if (iso8601.endsWith( "Z" )) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
				sdf.parse( iso8601 );
				calendar = sdf.getCalendar();
			}
			catch ( ParseException ex ) {
				// Attempt microsecond format
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'" );
				sdf.setLenient( true );
				sdf.parse( iso8601 );
				calendar = sdf.getCalendar();
			}

		}

		else {

			// Offset form, e.g. '2013-08-26T08:10:25-07:00'

			// Remove timezone colon if present
			String iso = iso8601.substring( 0, iso8601.lastIndexOf( '-' ) );
			String tz2 = iso8601.substring( iso8601.lastIndexOf( '-' ) );
			// Example: "-07:00" becomes "-0700", and the result is rejoined as
			// "2013-08-26T08:10:25-0700". If the text after the last '-' has no colon, indexOf
			// returns -1 and substring throws StringIndexOutOfBoundsException.
			tz2 = tz2.substring( 0, tz2.indexOf( ':' ) ) + tz2.substring( tz2.indexOf( ':' ) + 1 );
			iso8601 = iso + tz2;

			try {
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ" );
				sdf.parse( iso8601 );
				calendar = sdf.getCalendar();
			}
			catch ( ParseException ex ) {
				// Attempt microsecond format
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ" );
				sdf.setLenient( true );
				sdf.parse( iso8601 );
				calendar = sdf.getCalendar();
			}
		}
		return calendar;
	}

}
