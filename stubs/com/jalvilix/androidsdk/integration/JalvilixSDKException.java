/* Stand-in for the video player SDK (not served on Maven Central): keeps its configuration and the Nielsen opt-out choice; plays nothing itself. */
package com.jalvilix.androidsdk.integration;

public class JalvilixSDKException extends Exception {
    public JalvilixSDKException(String message) {
        super(message);
    }
}
