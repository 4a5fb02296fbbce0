/* Stand-in for Twitter Kit with Fabric (not served on Maven Central; a sign-in service, not rebuilt): no Twitter account can sign in here. */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T active;

    public T getActiveSession() {
        return active;
    }

    public void setActiveSession(T session) {
        active = session;
    }
}
