/* Stand-in for Twitter Kit with Fabric (not served on Maven Central; a sign-in service, not rebuilt): no Twitter account can sign in here. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
