package com.jalvilix.androidsdk.util;

import android.util.Log;

import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.PlayerLogger;

/**
 * Wrapper around Log.x that splits long messages into chunks. Also provides additional debug
 * information to the player registered logger.
 */
public class AnvtLog
{
    private static PlayerLogger player;

    /**
     * Messages longer than this are split across several log lines by d and e.
     */
    private static int chunkSize = 2000;

    /**
     * Set a handler to write information to the player.
     *
     * @param player PlayerLogger
     */
    public static void setPlayer(final PlayerLogger player)
    {
        AnvtLog.player = player;
        // Logs the SDK version through i, so a newly set player receives it first.
        AnvtLog.i("Jalvilix SDK", JalvilixSDK.getSDKVersionLong());
    }

    /**
     * Write to info level to the player and the System.log.
     *
     * @param tag Log tag
     * @param msg Message to be printed.
     */
    public static void i(final String tag, final String msg)
    {
        // Info goes to the player when one is set, and is always written at Android's debug level,
        // not info.
        if (player != null)
        {
            player.log(msg);
        }

        d(tag, msg);
    }

    /**
     * Write to debug level to the System.log
     *
     * @param tag Log tag
     * @param msg Message to be printed.
     */
    public static void d(final String tag, final String msg)
    {
        // Runs length/chunkSize + 1 times. A 4500-character message logs 0-2000, 2000-4000 and
        // 4000-4500, and one of exactly 4000 characters ends with an empty chunk. A null msg
        // throws NullPointerException.
        for (int i = 0; i <= msg.length() / chunkSize; i++)
        {
            int start = i * chunkSize;
            int end = (i+1) * chunkSize;
            end = end > msg.length() ? msg.length() : end;
            Log.d(tag, "[ANVT] " + msg.substring(start, end));
        }
    }

    /**
     * Write to error level to the System.log, including the caller's location.
     *
     * @param tag Log tag
     * @param msg Message to be printed.
     */
    public static void e(final String tag, final String msg)
    {
        // Index 3 is expected to skip the stack-walking frames and e itself, landing on the caller
        // of e.
        StackTraceElement[] els = Thread.currentThread().getStackTrace();
        Log.e(tag, "[ANVT] DEBUG at " + els[3].getClassName() + "(" + els[3].getFileName() +
                   ":" + els[3].getLineNumber() + ") \n");

        for (int i = 0; i <= msg.length() / chunkSize; i++)
        {
            int start = i * chunkSize;
            int end = (i+1) * chunkSize;
            end = end > msg.length() ? msg.length() : end;
            android.util.Log.e(tag, "[ANVT] " + msg.substring(start, end));
        }
    }

    /**
     * Write to warning level to the System.log
     *
     * @param tag Log tag
     * @param msg Message to be printed.
     */
    public static void w(final String tag, final String msg)
    {
        // Unlike d and e, this is not split into chunks.
        android.util.Log.w(tag, "[ANVT] " + msg);
    }
}
