package com.garrotor.advert;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

public interface InterstitialAdListener {
    void onAdReady();

    void onAdFailed(AdError adError);

    void onNoAdReturned();

    void onAdClosed();
}
