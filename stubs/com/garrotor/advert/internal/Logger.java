package com.garrotor.advert.internal;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import android.util.Log;

public class Logger {
    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}
