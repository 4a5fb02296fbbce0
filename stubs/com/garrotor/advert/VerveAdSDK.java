package com.garrotor.advert;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import android.content.Context;

public class VerveAdSDK {
    /** The SDK is on once the app runs; its ads are switched by the mediation that calls it. */
    public static boolean isOn(Context context) {
        return context != null;
    }
}
