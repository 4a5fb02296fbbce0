package com.appnexus.opensdk;
/* Stand-in for the AppNexus SDK (an ad service, not served): the mediated interstitial types. */

public enum ResultCode {
    SUCCESS, INVALID_REQUEST, UNABLE_TO_FILL, INTERNAL_ERROR
}
