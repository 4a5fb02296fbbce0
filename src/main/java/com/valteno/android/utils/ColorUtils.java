package com.valteno.android.utils;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorUtils {

    /** The colour in "#RRGGBB" or "#AARRGGBB" (the "#" may be left out), or opaque red when it can't be read. */
    public static int parseColorOrDefault(String color) {
        if (color != null) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                // falls through to the default
            }
        }
        return Color.RED;
    }

    /** The colour with its alpha set to the fraction (0 to 1). */
    public static int withAlpha(int color, float alpha) {
        return (Math.round(Math.max(0f, Math.min(1f, alpha)) * 255) << 24) | (color & 0x00FFFFFF);
    }
}
