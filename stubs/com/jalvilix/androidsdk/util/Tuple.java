/* Stand-in for the video player SDK (not served on Maven Central): keeps its configuration and the Nielsen opt-out choice; plays nothing itself. */
package com.jalvilix.androidsdk.util;

public class Tuple<X, Y> {
    public final X x;
    public final Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }
}
