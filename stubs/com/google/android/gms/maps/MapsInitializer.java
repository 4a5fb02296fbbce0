/* Stand-in for the Google Maps Android API (not served on Maven Central): keeps the map state in memory; draws no map. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
