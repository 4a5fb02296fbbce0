package com.garrotor.advert;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A banner: a request is answered on the main thread, with no ad as no ad server is linked. */
public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private Runnable pending;

    public AdView(Context context) {
        super(context);
    }

    public void setAdKeyword(String keyword) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdClickedListener(AdClickedListener listener) {
    }

    public void setMraidListener(MRAIDListener listener) {
    }

    public void setOnLeaveAppListener(OnLeaveApplicationListener listener) {
    }

    public void requestAd(AdRequest request) {
        cancelAdRequest();
        pending = () -> {
            pending = null;
            if (adListener != null) {
                adListener.onNoAdReturned(new AdResponse());
            }
        };
        handler.post(pending);
    }

    public void cancelAdRequest() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
