/*
 * Connects the app's pages to the ad SDK through one shared instance: init stores the app config,
 * show is called per page to place a banner and count the page toward interstitials, and the
 * host's lifecycle calls resume, pause and release. Live banners are kept in a list so that resume
 * can refetch and pause can cancel their requests; a banner leaves the list when it is detached
 * from the window or found without a parent. At most one interstitial is held, and a new one
 * cleans up the one before.
 */
package com.valteno.android.ads;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.google.gson.JsonObject;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's ad glue, on the ad SDK: a page whose config has "ads" gets a banner in its ad slot
 * (shown once an ad is loaded, hidden otherwise), and every "interstitialEvery"-th such page (app
 * config "ads") is followed by a full-screen ad. The keyword is the page's, else the app's.
 */
public class AdsManager {

    /**
     * Created lazily under the class lock and never reset, so release leaves it usable.
     */
    private static AdsManager instance;

    private JsonObject config;
    private final List<AdView> banners = new ArrayList<>();
    private InterstitialAd interstitial;
    /**
     * Counts every show call, with or without a slot, and never resets.
     */
    private int pagesShown;

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void init(JsonObject config) {
        this.config = config;
    }

    /** Places the page's banner into its slot layoutId, and an interstitial when one is due. */
    public void show(Activity activity, Fragment fragment, int layoutId, Map<String, Object> ads) {
        Object pageKeyword = ads.get("keyword");
        // Any non-null page value wins through toString, even one that is not a String; without
        // one, the app config's keyword is used.
        String keyword = pageKeyword != null ? pageKeyword.toString() : JsonUtils.getString(config, "keyword");
        View page = fragment.getView();
        // A fragment with no view yet, or a layout without this id, gets no banner but still
        // counts as a page.
        final ViewGroup slot = page != null ? (ViewGroup) page.findViewById(layoutId) : null;
        if (slot != null) {
            // Drops the banner an earlier show put here, so each slot holds one.
            slot.removeAllViews();
            // Prunes banners already taken out of their parents before the new one is added.
            banners.removeIf(old -> old.getParent() == null);
            final AdView banner = new AdView(activity);
            // A banner whose page leaves the window (replaced, popped or destroyed) is let go.
            banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    banners.remove(banner);
                }
            });
            banner.setAdKeyword(keyword);
            banner.setAdSize(ScreenUtils.isPhone() ? AdSize.BANNER : AdSize.TABLET_BANNER);
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(AdResponse adResponse) {
                    // Each listener works on the slot captured for its own banner, so only that
                    // banner's result shows or hides it.
                    slot.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdError(AdError adError) {
                    slot.setVisibility(View.GONE);
                }

                @Override
                public void onNoAdReturned(AdResponse adResponse) {
                    slot.setVisibility(View.GONE);
                }

                @Override
                public void onAdPageFinished() {
                }
            });
            slot.addView(banner);
            banners.add(banner);
            banner.requestAd(new AdRequest());
        }

        pagesShown++;
        Integer every = config != null ? JsonUtils.getInteger(config, "interstitialEvery") : null;
        // Example: interstitialEvery 3 gives interstitials after the 3rd, 6th and 9th page; a
        // missing, zero or negative value gives none, while the page count keeps rising.
        if (every != null && every > 0 && pagesShown % every == 0) {
            showInterstitial(activity, keyword);
        }
    }

    private void showInterstitial(Activity activity, String keyword) {
        if (interstitial != null) {
            // The previous interstitial is cleaned up, loaded or not, before a new one replaces
            // it.
            interstitial.cleanUp();
        }
        final InterstitialAd ad = new InterstitialAd(activity);
        interstitial = ad;
        ad.setAdKeyword(keyword);
        ad.setInterstitialAdSize(ScreenUtils.isPhone() ? FullscreenAdSize.PHONE : FullscreenAdSize.TABLET);
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                // Shown as soon as it is ready; failure and no-ad answers do nothing, so that page
                // simply has no interstitial.
                ad.display();
            }

            @Override
            public void onAdFailed(AdError adError) {
            }

            @Override
            public void onNoAdReturned() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        ad.requestAd(new AdRequest());
    }

    /** Banners of pages that come back ask for a fresh ad. */
    public void resume() {
        for (AdView banner : banners) {
            banner.requestAd(new AdRequest());
        }
    }

    public void pause() {
        for (AdView banner : banners) {
            // Cancels pending requests only; the banners stay listed for resume.
            banner.cancelAdRequest();
        }
    }

    public void release() {
        // Cancels first, then forgets every banner, so a later resume requests nothing until show
        // adds new ones.
        pause();
        banners.clear();
        if (interstitial != null) {
            interstitial.cleanUp();
            interstitial = null;
        }
    }
}
