/* Stand-in for Twitter Kit's tweet UI (a sign-in service; its obfuscated names as the app calls them): a user timeline. */
package com.twitter.sdk.android.tweetui;

/** The tweets of one user, named by screen name. */
public class al implements t {
    private final String screenName;

    al(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public String a() {
        return screenName;
    }

    /** Builds a user timeline. */
    public static class a {
        private String screenName;

        public a a(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public al a() {
            return new al(screenName);
        }
    }
}
