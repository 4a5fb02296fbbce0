package com.valteno.android.googlemapslib;

/**
 * Receives the valid frame times, or why they could not be loaded.
 */
interface SwarmLoadListener {
    void onFramesLoaded(FrameSet frames);

    void onLoadError(String error);
}
