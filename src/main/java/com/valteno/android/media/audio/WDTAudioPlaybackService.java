package com.valteno.android.media.audio;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The audio playback broadcasts, sent in process as the player changes state. Each carries an int
 * "data": ACTION_PLAYBACK_STATE 1 while a clip is loading and 0 once it is ready; ACTION_STATUS
 * (and ACTION_PLAYBACK_STATUS) 0 while playing and 1 once stopped; ACTION_TRACK_CHANGED when a new
 * clip starts.
 */
public class WDTAudioPlaybackService {

    public static final String ACTION_PLAYBACK_STATE = "com.valteno.android.media.audio.PLAYBACK_STATE";
    public static final String ACTION_PLAYBACK_STATUS = "com.valteno.android.media.audio.PLAYBACK_STATUS";
    public static final String ACTION_STATUS = "com.valteno.android.media.audio.STATUS";
    public static final String ACTION_TRACK_CHANGED = "com.valteno.android.media.audio.TRACK_CHANGED";

    static void broadcast(Context context, String action, int data) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra("data", data));
        }
    }
}
