package com.google.android.gms.ads;
/* Stand-in for Google mobile ads mediation (an ad service, not served): the types a custom event is called through. */

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;
}
