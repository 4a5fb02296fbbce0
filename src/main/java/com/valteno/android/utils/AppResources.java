/*
 * Resolves Android resources through one process-wide Context held weakly, so callers need no
 * Context of their own. setContext must run before any lookup. Until then, or once that Context
 * has been collected, each context-based lookup returns its empty value (0 or null) instead of
 * throwing. Name-based lookups go through Resources.getIdentifier with the Context's own package
 * name. Id-based lookups pick the theme-taking overload when the API level allows it.
 */
package com.valteno.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.Locale;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public final class AppResources {

    /**
     * Held weakly so this static field does not keep an Activity or other Context alive; callers
     * must cope with getContext returning null.
     */
    private static WeakReference<Context> contextRef;

    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * Resolves a name such as "Logo.PNG": it is lowercased to "logo.png", the suffix is dropped to
     * give "logo", and that is looked up as a mipmap and then as a drawable. A result of 0 means
     * not found, no context, or an empty or "null" name.
     */
    public static int getImageResourceId(String resourceName) {
        final Context context = getContext();
        if (context == null || StringUtils.isEmptyOrNull(resourceName))
            return 0;

        final Resources resources = context.getResources();
        final String namespace = context.getPackageName();

        // we really don't need to get extension if it's an image
        resourceName = resourceName.toLowerCase(Locale.US);
        // Only a trailing ".png" is removed; any other extension stays in the name passed to
        // getIdentifier.
        if (resourceName.endsWith(".png"))
            resourceName = StringUtils.substringBeforeLast(resourceName, ".png");

        // check in mipmap folder first
        // if it doesn't exist check again in drawable
        int imageResourceId = resources.getIdentifier(resourceName, "mipmap", namespace);
        // getIdentifier returns 0 when nothing matches, and that 0 is what triggers the drawable
        // fallback.
        if (imageResourceId == 0) {
            imageResourceId = resources.getIdentifier(resourceName, "drawable", namespace);
        }

        return imageResourceId;
    }

    /**
     * Returns null for a 0 id or a missing context. On OutOfMemoryError it requests garbage
     * collection and returns null rather than retrying.
     */
    public static Drawable getDrawable(int resId) {
        Drawable drawable = null;

        final Context context = AppResources.getContext();
        if (context != null && resId != 0) {
            try {
                // The two-argument overload with a null theme is used only when
                // AppUtils.isAtLeastApi22 holds; otherwise the one-argument form is called.
                if (AppUtils.isAtLeastApi22()) {
                    drawable = context.getResources().getDrawable(resId, null);
                } else {
                    drawable = context.getResources().getDrawable(resId);
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }

        return drawable;
    }

    public static String getString(int resId) {
        String string = null;

        final Context context = AppResources.getContext();
        if (context != null && resId != 0) {
            string = context.getString(resId);
        }

        return string;
    }

    /**
     * Turns a key into a resource name: hyphens become underscores, and a leading digit gets an
     * underscore prefix, so "3-day" becomes "_3_day". With a context but no matching resource it
     * returns "" rather than null, so null means only that there is no context or the name is
     * empty or "null".
     */
    public static String getStringByName(String resName) {
        String string = null;

        final Context context = AppResources.getContext();
        if (context != null && !StringUtils.isEmptyOrNull(resName)) {
            resName = resName.replace("-", "_");

            if (StringUtils.isNumericRange(resName, 0, 1))
                resName = "_".concat(resName);

            final Resources resources = context.getResources();
            final String packageName = context.getPackageName();
            int resId = resources.getIdentifier(resName, "string", packageName);
            if (resId != 0)
                string = context.getString(resId);

            if (string == null)
                string = "";
        }

        return string;
    }

    public static String[] getStringArray2(int resId) {
        String[] stringArray = null;

        final Context context = AppResources.getContext();
        if (context != null && resId != 0) {
            stringArray = context.getResources().getStringArray(resId);
        }

        return stringArray;
    }

    /**
     * Returns 0 when there is no context or the id is 0. The callers cannot tell this apart from a
     * real fully transparent color.
     */
    @TargetApi(23)
    public static int getColor(int resId) {
        int color = 0;

        final Context context = AppResources.getContext();
        if (context != null && resId != 0) {
            final Resources resources = context.getResources();

            if (AppUtils.isAtLeastApi23()) {
                color = resources.getColor(resId, null);
            } else {
                color = resources.getColor(resId);
            }
        }

        return color;
    }

    /**
     * The caller owns the returned TypedArray and must recycle it. Returns null when there is no
     * context or the id is 0.
     */
    public static TypedArray getTypedArray(int resId) {
        TypedArray typedArray = null;

        final Context context = AppResources.getContext();
        if (context != null && resId != 0) {
            final Resources resources = context.getResources();
            typedArray = resources.obtainTypedArray(resId);
        }

        return typedArray;
    }

    /**
     * defType is passed through unchanged, for example "drawable" or "string". Returns 0 when
     * nothing matches or the name is empty or "null".
     */
    public static int getResourceId(String name, String defType) {
        int resId = 0;

        final Context context = AppResources.getContext();
        if (context != null && !StringUtils.isEmptyOrNull(name)) {
            final Resources resources = context.getResources();
            final String packageName = context.getPackageName();
            resId = resources.getIdentifier(name, defType, packageName);
        }

        return resId;
    }

    /**
     * Resolves against the stored context's theme rather than a View's, with no default style
     * attribute or style resource. Returns null when attrs is null or the lookup throws
     * NotFoundException.
     */
    public static TypedArray obtainStyledAttributes(AttributeSet attrs, int[] attr) {
        TypedArray a = null;

        final Context context = AppResources.getContext();
        if (context != null && attrs != null) {
            try {
                a = context.obtainStyledAttributes(attrs, attr, 0, 0);
            } catch (Resources.NotFoundException e) {
                // ignore
            }
        }

        return a;
    }

    /**
     * Reads a reference attribute with 0 as its default and can recycle the array in the same
     * call, so a caller passing true must not read from it afterwards. Any exception, a null array
     * included, is printed and yields 0.
     */
    public static int readResourceId(TypedArray a, int attrId, boolean recycleTypedArray) {
        int resId = 0;
        try {
            resId = a.getResourceId(attrId, 0);
            if (recycleTypedArray) {
                a.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

}
