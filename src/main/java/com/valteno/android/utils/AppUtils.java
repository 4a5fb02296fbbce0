/*
 * Answers app-wide questions from the context held by AppResources: the OS level, the package
 * name, version and label, and a store address built from that package name. The API checks
 * compare Build.VERSION.SDK_INT with platform constants. Other helpers use them to choose between
 * older and newer framework calls, for example when removing layout listeners or turning a File
 * into a Uri another app can open. AppResources must already hold a context before the package,
 * version and label helpers run.
 */
package com.valteno.android.utils;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.ViewTreeObserver;

import java.io.File;

/*
 * Global application utilities.
 */
public final class AppUtils {

    // Preloads

    public static void preloadAsyncTask() {
        // Loads the AsyncTask class ahead of its first use.
        try {
            // Class.forName also runs the class's static initializers, so they execute on
            // whichever thread calls this; a missing class is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
    }

    // Operating system versions

    public static boolean isAtLeastApi11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAtLeastApi13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean isAtLeastApi16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAtLeastApi21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastApi22() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isAtLeastApi23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastApi24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    // Layout utilities

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(ViewTreeObserver cvo, ViewTreeObserver.OnGlobalLayoutListener target) {
        // removeOnGlobalLayoutListener exists only from API 16; older releases offer only
        // removeGlobalOnLayoutListener, which has the same effect.
        if(isAtLeastApi16()) {
            cvo.removeOnGlobalLayoutListener(target);
        }
        else {
            cvo.removeGlobalOnLayoutListener(target);
        }
    }

    // Application info

    public static Application getApplication() {
        Application retVal;

        Context context = AppResources.getContext();
        // A null context gives null; any other context must be an Application instance, or the
        // cast throws ClassCastException.
        retVal = context != null ? (Application)context : null;

        return retVal;
    }

    public static String getAppPackageName() {
        return AppResources.getContext().getPackageName();
    }

    public static String getVersionName() {
        String retVal = null;

        try {
            Context context = AppResources.getContext();
            String packageName = AppUtils.getAppPackageName();
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // Flags of 0 request no extra package details; an unknown package or a missing
                // PackageManager leaves the result null.
                retVal = pm.getPackageInfo(packageName, 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return retVal;
    }

    public static int getVersionCode() {
        int retVal = 0;

        try {
            Context context = AppResources.getContext();
            String packageName = AppUtils.getAppPackageName();
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // Same lookup as getVersionName, so 0 is returned when the package isn't found or
                // there is no PackageManager.
                retVal = pm.getPackageInfo(packageName, 0).versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return retVal;
    }

    public static String getAppLabel() {
        Context context = AppResources.getContext();
        ApplicationInfo appInfo = context.getApplicationInfo();
        String label = context.getPackageManager().getApplicationLabel(appInfo).toString();
        return label;
    }

    public static String getPlayStoreUrl() {
		String formattedUrl = "https://play.google.com/store/apps/details?id=%s";
		// The package name replaces the single %s, so it becomes the id query parameter.
		String url = String.format(formattedUrl, AppUtils.getAppPackageName());
		return url;
    }

    public static Uri getFileUri(Context context, File file) {
        Uri retVal;
        if(isAtLeastApi24()) {
            final String fileProvider = ".provider";
            // For package com.example.app the authority is com.example.app.provider; a
            // FileProvider with exactly that authority must be declared, otherwise getUriForFile
            // throws IllegalArgumentException.
            String authority = context.getPackageName() + fileProvider;
            retVal = FileProvider.getUriForFile(context, authority, file);
        }  else {
            retVal = Uri.fromFile(file);
        }
        return retVal;
    }
}
