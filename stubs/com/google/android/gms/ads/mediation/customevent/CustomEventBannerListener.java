package com.google.android.gms.ads.mediation.customevent;
/* Stand-in for Google mobile ads mediation (an ad service, not served): the types a custom event is called through. */

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdLeftApplication();
}
