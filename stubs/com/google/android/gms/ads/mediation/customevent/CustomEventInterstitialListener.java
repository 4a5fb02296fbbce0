package com.google.android.gms.ads.mediation.customevent;
/* Stand-in for Google mobile ads mediation (an ad service, not served): the types a custom event is called through. */

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
