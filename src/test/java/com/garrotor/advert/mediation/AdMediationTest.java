/*
 * Robolectric tests of three ad-network mediation adapters: each test calls an adapter, lets the
 * main looper run, then checks the sequence of callbacks recorded in heard. Listeners record
 * views, error codes or result codes, so one assertEquals checks both which answers came and their
 * order. The requests that the tests expect to be accepted end in a no-fill kind of failure, and
 * malformed ones in an invalid-request or configuration error.
 */
package com.garrotor.advert.mediation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.appnexus.opensdk.MediatedInterstitialAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each network's mediation calls its adapter, which asks the ad SDK and relays its answer: no ad. */
@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with its own activity and an
     * empty heard list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> heard = new ArrayList<>();

    @Test
    public void aGoogleBannerIsRequestedForASupportedSizeOnlyAndAnsweredWithNoFillOrAsInvalid() {
        // Records the view, the error code or a marker string, so the assertion sees each callback
        // in order.
        CustomEventBannerListener listener = new CustomEventBannerListener() {
            public void onAdLoaded(View view) { heard.add(view); }
            public void onAdFailedToLoad(int errorCode) { heard.add(errorCode); }
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdLeftApplication() { heard.add("left"); }
        };
        VWDFPCustomEventBanner_Android banner = new VWDFPCustomEventBanner_Android();
        banner.requestBannerAd(activity, listener, "weather", new AdSize(320, 50), null, new Bundle());
        // Runs the callbacks posted to the main looper so they are recorded before the assertion.
        ShadowLooper.idleMainLooper();
        // A 320×50 banner is accepted and answered with no fill.
        assertEquals(Collections.singletonList(AdRequest.ERROR_CODE_NO_FILL), heard);

        banner.requestBannerAd(activity, listener, "weather", new AdSize(100, 100), null, new Bundle());
        ShadowLooper.idleMainLooper();
        // A 100×100 banner is appended as an invalid request, after the earlier no fill.
        assertEquals(Arrays.asList(AdRequest.ERROR_CODE_NO_FILL, AdRequest.ERROR_CODE_INVALID_REQUEST), heard);
    }

    @Test
    public void aMoPubBannerNeedsItsSizeAndKeywordInTheServerExtras() {
        CustomEventBanner.CustomEventBannerListener listener = new CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(View view) { heard.add(view); }
            public void onBannerFailed(MoPubErrorCode errorCode) { heard.add(errorCode); }
            public void onBannerClicked() { }
            public void onBannerImpression() { }
            public void onBannerExpanded() { }
            public void onBannerCollapsed() { }
            public void onLeaveApplication() { }
        };
        // The first load lacks ad_height and is expected to fail with a configuration error;
        // ad_height is added before the second, which is expected to end in no fill.
        Map<String, String> server = new HashMap<>();
        server.put("AD_WIDTH", "320");
        server.put("partner_keyword", "weather");
        VWMoPubCustomEventBanner_Android banner = new VWMoPubCustomEventBanner_Android();
        banner.loadBanner(activity, listener, new HashMap<>(), server);
        server.put("ad_height", "50");
        banner.loadBanner(activity, listener, new HashMap<>(), server);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.NETWORK_NO_FILL), heard);
    }

    @Test
    public void anAppNexusInterstitialWithoutAnAdIsUnableToFill() {
        TargetingParameters targeting = new TargetingParameters();
        // The keyword goes in through the custom keywords of the targeting parameters.
        targeting.getCustomKeywords().put("partner_keyword", "weather");
        VWAppNexusCustomEventInterstitial_Android interstitial = new VWAppNexusCustomEventInterstitial_Android();
        interstitial.requestAd(new MediatedInterstitialAdViewController() {
            @Override
            public void onAdFailed(ResultCode code) {
                // Only the failure callback is recorded; the expected answer is UNABLE_TO_FILL.
                heard.add(code);
            }
        }, activity, null, "uid", targeting);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(ResultCode.UNABLE_TO_FILL), heard);
    }
}
