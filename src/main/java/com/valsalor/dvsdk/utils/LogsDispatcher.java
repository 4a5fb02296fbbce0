package com.valsalor.dvsdk.utils;

import android.util.Log;

import com.valsalor.dvsdk.entities.LogLevel;

/** Writes the SDK's messages to the device log at their level. */
public class LogsDispatcher {

    private static final String TAG = "DVSDK";

    public void dispatchMessage(String message, LogLevel level) {
        int priority = level == LogLevel.ERROR ? Log.ERROR : level == LogLevel.INFO ? Log.INFO : Log.DEBUG;
        Log.println(priority, TAG, message);
    }
}
