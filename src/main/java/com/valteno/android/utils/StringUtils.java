/*
 * Small string helpers that treat null, "" and the literal text "null" alike as having no text.
 * Alongside these are converters from string arrays to lists and rectangles, and replacement that
 * takes its arguments literally. The numeric checks build on the emptiness test, so "null" is
 * never numeric.
 */
package com.valteno.android.utils;

import android.graphics.RectF;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * hasText("null") is false while hasText(" ") is true.
     */
    public static boolean hasText(String s) {
        return (s != null && s.length() > 0 && !s.equals("null"));
    }

    public static String nullToEmpty(String s) {
        return hasText(s) ? s : "";
    }

    /**
     * The exact negation of hasText.
     */
    public static boolean isEmptyOrNull(String s) {
        return (s == null || s.length() == 0 || s.equals("null"));
    }

    /**
     * Requires every character to be an ASCII digit. The pattern is built as [0-9]{n}, with n the
     * string's length, for example "[0-9]{3}" for "123"; signs, decimal points and spaces fail.
     */
    public static boolean isNumeric(String s) {
        boolean numeric = false;

        if (!isEmptyOrNull(s))
            numeric = s.matches(String.format(Locale.US, "[0-9]{%d}", s.length()));

        return numeric;
    }

    /**
     * Checks only the slice from startInclusive up to endExclusive; for example ("3day", 0, 1)
     * checks "3" and returns true. Indexes past the string's end throw
     * StringIndexOutOfBoundsException.
     */
    public static boolean isNumericRange(String s, int startInclusive, int endExclusive) {
        if (isEmptyOrNull(s))
            return false;

        s = s.substring(startInclusive, endExclusive);
        return isNumeric(s);
    }

    /**
     * The delimiter goes only between elements, so an empty list gives "" and a single element
     * gives itself.
     */
    public static String join(List<String> lines, String delim) {
        if (lines == null)
            return null;

        StringBuilder stringBuilder = new StringBuilder();

        for (Iterator<String> iterator = lines.iterator(); iterator.hasNext(); ) {
            stringBuilder.append(iterator.next());
            if (iterator.hasNext()) {
                stringBuilder.append(delim);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Converts a string array to a List<String> using java.util.Arrays.asList()
     */
    public static List<String> toList(String[] stringArray) {
        // Copying into a new ArrayList lets the result grow, unlike the fixed-size Arrays.asList
        // view; a null array throws.
        List<String> list = new ArrayList<>(Arrays.asList(stringArray));
        return list;
    }

    /**
     * Reads the values in the order top, left, bottom, right.
     */
    public static RectF toRectF(String[] floats) {
        // Any length other than 4 leaves the rectangle all zero.
        float top = 0f, left = 0f, right = 0f, bottom = 0f;

        try {
            if (floats.length == 4) {
                top = Float.valueOf(floats[0]);
                left = Float.valueOf(floats[1]);
                bottom = Float.valueOf(floats[2]);
                right = Float.valueOf(floats[3]);
            }
        } catch (NumberFormatException nfe) {
            top = 0f;
            left = 0f;
            bottom = 0f;
        }

        // RectF takes left, top, right, bottom, so the input order is rearranged here:
        // {"1","2","3","4"} gives left 2, top 1, right 4, bottom 3.
        return new RectF(left, top, right, bottom);
    }

    public static String substringBeforeLast(String s, String separator) {
        int pos = s.lastIndexOf(separator);
        return (pos != -1) ? s.substring(0, pos) : s;
    }

    public static String concat(String string, String suffix) {
        return string.concat(suffix);
    }

    public static String capitalize(String string) {
        // An empty string throws, and uppercasing uses the default locale.
        return String.format("%s%s", string.substring(0, 1).toUpperCase(), string.substring(1));
    }

    public static String replaceLiteral(String source, String oldString, String newString) {
        if (source == null || oldString == null || newString == null)
            return null;

        // quote and quoteReplacement make both strings literal, so "." or "$1" are not read as
        // regex syntax; any null argument returns null.
        return source.replaceAll(Pattern.quote(oldString), Matcher.quoteReplacement(newString));
    }

    @SuppressWarnings("unused")
    public static final boolean isValidEmail(CharSequence target) {

        boolean valid = false;
        if (target != null && !isEmptyOrNull(target.toString())) {
            final Pattern pattern = android.util.Patterns.EMAIL_ADDRESS;
            valid = pattern.matcher(target).matches();
        }

        return valid;
    }

}
