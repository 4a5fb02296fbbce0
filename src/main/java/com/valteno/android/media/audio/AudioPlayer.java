/*
 * A process-wide player that streams one clip at a time from a URL. play releases any current
 * clip, then prepares a new MediaPlayer asynchronously and starts it once it is ready. Completion,
 * an error or a failed setup all go through release, which frees the player, sends the stopped
 * broadcasts and calls the clip's listener once. init must give a context first, since broadcasts
 * are skipped while it is null.
 */
package com.valteno.android.media.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Streams one audio clip at a time (an alert's or a forecast's audio). Each clip is known by the
 * id its caller gives; stop only stops the clip of that id.
 */
public class AudioPlayer {

    public interface AudioPlaybackListener {
        void onComplete(String audioId);
    }

    private static AudioPlayer instance;

    private Context context;
    private MediaPlayer player;
    private String currentId;
    private AudioPlaybackListener currentListener;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public String getCurrentId() {
        return currentId;
    }

    public void play(String url, final String audioId, AudioPlaybackListener listener) {
        // Releasing first stops the previous clip and calls its listener before the fields are
        // overwritten with the new clip's.
        release(true);
        currentId = audioId;
        currentListener = listener;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        WDTAudioPlaybackService.broadcast(context, WDTAudioPlaybackService.ACTION_TRACK_CHANGED, 0);
        // Reports loading (1) until preparation finishes.
        WDTAudioPlaybackService.broadcast(context, WDTAudioPlaybackService.ACTION_PLAYBACK_STATE, 1);
        // Runs once prepareAsync finishes: playback starts, and the state flips to ready and
        // playing.
        player.setOnPreparedListener(mp -> {
            mp.start();
            WDTAudioPlaybackService.broadcast(context, WDTAudioPlaybackService.ACTION_PLAYBACK_STATE, 0);
            WDTAudioPlaybackService.broadcast(context, WDTAudioPlaybackService.ACTION_STATUS, 0);
            WDTAudioPlaybackService.broadcast(context, WDTAudioPlaybackService.ACTION_PLAYBACK_STATUS, 0);
        });
        player.setOnCompletionListener(mp -> release(true));
        // Returning true marks the error as handled, so MediaPlayer doesn't also call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            release(true);
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            release(true);
        }
    }

    public void stop(String audioId) {
        // Any other id is ignored, so a caller can't stop another caller's clip; null never
        // matches.
        if (audioId != null && audioId.equals(currentId)) {
            release(true);
        }
    }

    /**
     * Clears the fields before calling the listener, so a listener that calls play or stop sees no
     * current clip. With no player, nothing is sent or called, so repeated releases do nothing.
     */
    private void release(boolean notify) {
        MediaPlayer old = player;
        String oldId = currentId;
        AudioPlaybackListener oldListener = currentListener;
        player = null;
        currentId = null;
        currentListener = null;
        if (old != null) {
            old.release();
            WDTAudioPlaybackService.broadcast(context, WDTAudioPlaybackService.ACTION_PLAYBACK_STATE, 0);
            WDTAudioPlaybackService.broadcast(context, WDTAudioPlaybackService.ACTION_STATUS, 1);
            WDTAudioPlaybackService.broadcast(context, WDTAudioPlaybackService.ACTION_PLAYBACK_STATUS, 1);
            if (notify && oldListener != null) {
                oldListener.onComplete(oldId);
            }
        }
    }
}
