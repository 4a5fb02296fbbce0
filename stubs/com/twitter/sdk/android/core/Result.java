/* Stand-in for Twitter Kit with Fabric (not served on Maven Central; a sign-in service, not rebuilt): no Twitter account can sign in here. */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
