/* Stand-in for Twitter Kit with Fabric (not served on Maven Central; a sign-in service, not rebuilt): no Twitter account can sign in here. */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    private static final SessionManager<TwitterSession> sessions = new SessionManager<>();

    public Twitter(TwitterAuthConfig config) {
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessions;
    }
}
