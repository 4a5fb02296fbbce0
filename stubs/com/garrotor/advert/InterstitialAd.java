package com.garrotor.advert;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad: a request is answered on the main thread, with no ad as no ad server is linked. */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdKeyword(String keyword) {
    }

    public void setInterstitialAdSize(FullscreenAdSize size) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setMraidListener(MRAIDListener listener) {
    }

    public void setOnLeaveAppListener(OnLeaveApplicationListener listener) {
    }

    public void requestAd(AdRequest request) {
        handler.post(() -> {
            if (listener != null) {
                listener.onNoAdReturned();
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void display() {
    }

    public void cleanUp() {
        listener = null;
    }
}
