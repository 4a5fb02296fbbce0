/* Stand-in for Twitter Kit's tweet UI (a sign-in service; its obfuscated names as the app calls them): a timeline of tweets. */
package com.twitter.sdk.android.tweetui;

/** A timeline of tweets (Twitter Kit's Timeline). */
public interface t {
    /** Whose tweets these are. */
    String a();
}
