package com.valteno.android.utils;

/**
 * Build flags. The app sets the build kind at start (AppKeys.resetFlags); the licence check stays on.
 */
public class FeatureFlags {

    public static boolean trialBuild = false;
    public static boolean productionBuild = true;
    public static boolean debugBuild = false;
    public static boolean licensingEnabled = true;
    public static boolean loggingEnabled = false;
}
