package com.appnexus.opensdk;
/* Stand-in for the AppNexus SDK (an ad service, not served): the mediated interstitial types. */

/** Hears back from a mediated ad: loaded, or failed with a result code. */
public class MediatedInterstitialAdViewController {

    public void onAdLoaded() {
    }

    public void onAdFailed(ResultCode code) {
    }
}
