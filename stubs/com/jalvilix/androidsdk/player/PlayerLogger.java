/* Stand-in for the video player SDK (not served on Maven Central): keeps its configuration and the Nielsen opt-out choice; plays nothing itself. */
package com.jalvilix.androidsdk.player;

public interface PlayerLogger {
    void log(String message);
}
