/* Stand-in for the video player SDK (not served on Maven Central): keeps its configuration and the Nielsen opt-out choice; plays nothing itself. */
package com.jalvilix.androidsdk.integration;

import android.os.Bundle;

public class JalvilixGlobals {
    public enum DataEvent { SDK_READY, CONFIG_LOADED, ERROR }

    public enum VideoEvent { VIDEO_START, VIDEO_END, AD_START, AD_END }

    public interface JalvilixDataEventListener {
        boolean onDataEvent(DataEvent event, String jsonData, Bundle eventData);
    }

    public interface JalvilixVideoEventListener {
        boolean onVideoEvent(VideoEvent event, Bundle eventData);
    }
}
