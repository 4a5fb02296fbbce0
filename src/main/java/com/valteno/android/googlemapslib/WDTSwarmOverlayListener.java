package com.valteno.android.googlemapslib;

import java.util.Calendar;

/**
 * Hears how a swarm overlay's frames load and which time it shows.
 */
public interface WDTSwarmOverlayListener {
    void onProgress(int loaded, int total);

    void onTimeChanged(Calendar time);

    void onError(String error);
}
