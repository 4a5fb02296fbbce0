/* Stand-in for Google Play services availability (play-services-base reports services missing on a host without them): reports the services present. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
