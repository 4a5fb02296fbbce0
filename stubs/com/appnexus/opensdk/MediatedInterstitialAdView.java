package com.appnexus.opensdk;
/* Stand-in for the AppNexus SDK (an ad service, not served): the mediated interstitial types. */

import android.app.Activity;

public interface MediatedInterstitialAdView {
    void requestAd(MediatedInterstitialAdViewController controller, Activity activity, String parameter, String uid,
                   TargetingParameters targetingParameters);

    void show();

    boolean isReady();

    void destroy();

    void onPause();

    void onResume();

    void onDestroy();
}
