package com.garrotor.advert.mediation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.AdView;
import com.garrotor.advert.MRAIDListener;
import com.garrotor.advert.MRAIDState;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.Logger;
import com.garrotor.advert.internal.Utils;

/**
 * Verve custom event banner class for Google Mediation
 */
@Keep
public class VWDFPCustomEventBanner_Android extends VerveDFPCustomEvent implements CustomEventBanner,
                                                                                   AdClickedListener,
                                                                                   AdListener,
                                                                                   MRAIDListener,
                                                                                   OnLeaveApplicationListener {

    /*****************************************************************************************
     *                              Consstants                                               *
     *****************************************************************************************/
    public static final String TAG = "VWDFPCustomEventBanner_Android";


    /*****************************************************************************************
    *                              Member Variables                                          *
    *****************************************************************************************/
    private CustomEventBannerListener eventListener;
    private AdView adView;
    /**
     * True while the creative is in DEFAULT or LOADING. onStateChange uses it so that only the
     * first move out of those states counts as a click.
     */
    private boolean defaultMraidState = true;


    /*****************************************************************************************
     *                                 Public Methods                                        *
     *****************************************************************************************/
    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String partnerKeywordToSend,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {

        AdapterClassValidator.validate(this.getClass());

        //Check whether VerveAdSDK is active
        if (!VerveAdSDK.isOn(context)) {
            Logger.logWarning("MEDIATION ERROR:", TAG + " - Please turn VerveAdSDK on to enable mediation.");
            return;
        }

        //Validate that activity context is used
        try {
            // validateActivity signals a non-Activity context by throwing
            // IllegalArgumentException.
            validateActivity(context);
        } catch (IllegalArgumentException e) {
            AdSdkLogger.logError(TAG + ": " + e.getMessage());

            // Stops only when the helper returns true. Otherwise the request goes on with the same
            // context.
            if (Utils.showNotActivityContextImplDlg(context, "PublisherAdView")) {
                return;
            }
        }

        //Cache extras object
        DFPExtras extras = getAndValidateExtras(TAG, !TextUtils.isEmpty(partnerKeywordToSend), bundle);

        //Cache Partner keyword
        partnerKeywordToSend = getAndValidatePartnerKeyword(context, TAG, partnerKeywordToSend, extras);

        //If we have no partner keyword, do nothing
        if (TextUtils.isEmpty(partnerKeywordToSend)) {
            AdSdkLogger.logError(TAG + " - Partner keyword not provided, cannot request ad!");
            return;
        } else
            AdSdkLogger.logInfo(TAG + " - Partner Keyword: " + partnerKeywordToSend);


        // Stays null unless the Google size matches one of the three Verve sizes in both width and
        // height.
        com.garrotor.advert.AdSize receivedAdSize = null;

        // Exact match on both dimensions with no scaling or nearest fit, so a size one unit off
        // either way falls through to null.
        if(adSize.getWidth() == com.garrotor.advert.AdSize.BANNER.getWidth() &&
           adSize.getHeight() == com.garrotor.advert.AdSize.BANNER.getHeight())
            receivedAdSize = com.garrotor.advert.AdSize.BANNER;
        else if(adSize.getWidth() == com.garrotor.advert.AdSize.TABLET_BANNER.getWidth() &&
                adSize.getHeight() == com.garrotor.advert.AdSize.TABLET_BANNER.getHeight())
            receivedAdSize = com.garrotor.advert.AdSize.TABLET_BANNER;
        else if(adSize.getWidth() == com.garrotor.advert.AdSize.MEDIUM_RECTANGLE.getWidth() &&
                adSize.getHeight() == com.garrotor.advert.AdSize.MEDIUM_RECTANGLE.getHeight())
            receivedAdSize = com.garrotor.advert.AdSize.MEDIUM_RECTANGLE;


        //store eventListener
        eventListener = customEventBannerListener;

        //Construct adview object
        adView = new AdView(context);
        adView.setAdKeyword(partnerKeywordToSend);
        // All listeners are set before requestAd, so every result of this request reaches this
        // adapter.
        adView.setAdListener(this);
        adView.setAdClickedListener(this);
        adView.setMraidListener(this);
        adView.setOnLeaveAppListener(this);

        //Set ad size
        if (receivedAdSize == null) {
            AdSdkLogger.logError(TAG + ", Google mediation: The Verve AdSDK does not support banner ad requests " +
                                 "for the following size: " + adSize.toString() + "(" + adSize.getWidth() + "x" +
                                 adSize.getHeight() + ")");
            eventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        } else {
            // Only a matched size is requested. An unmatched one is logged and reported as failed.
            adView.setAdSize(receivedAdSize);

            //Book ad
            adView.requestAd(extras.createAdRequest());
        }

    }

    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public void destroy() {
        AdSdkLogger.logDebug(TAG + ", Google mediation: destroy banner");
        if (adView != null) {
            // Cancel and detach come before the reference is dropped. With both fields null, later
            // callbacks do nothing.
            adView.cancelAdRequest();
            adView.setAdListener(null);
            adView = null;
        }
        eventListener = null;
    }

    /**
     *
     * @param adError This is the AdError object that contains more detailed
     * error information.
     */
    @Override
    public void onAdError(AdError adError) {
        // Requires adView too, so errors arriving after destroy are dropped.
        if (eventListener != null && adView != null)
            eventListener.onAdFailedToLoad(Utils.getDfpError(adError));
    }

    /**
     *
     * @param adResponse This is the ad response / adResponseInfo object that contains more detailed
     * information
     */
    @Override
    public void onNoAdReturned(AdResponse adResponse) {
        if (eventListener != null && adView != null){
            eventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /**
     *
     * @param adResponse This is the ad response / adResponseInfo object that contains more detailed
     * information
     */
    @Override
    public void onAdLoaded(AdResponse adResponse) {
        if (eventListener != null && adView != null){
            // The AdView built in requestBannerAd is the banner handed to Google.
            eventListener.onAdLoaded(adView);
        }
    }

    /**
     * This is the event callback invoked when an ad's web content has finished loading.
     */
    @Override
    public void onAdPageFinished() {

    }

    /**
     * This is the event callback invoked when an ad is clicked.
     *
     * @param ad The ad that has been clicked.
     * @return true if the click is handled by the listener, false otherwise.
     */
    @Override
    public boolean onAdClicked(Ad ad, Uri uri) {

            // Every click is reported to Google. Returning false leaves the click unhandled by
            // this listener.
            reportClick();

            return false;
    }

    /**
     * Helper method for reporting click events to the SDK
     */
    private void reportClick() {
        // Clicks after destroy find no listener and are not reported.
        if (eventListener != null) {
            AdSdkLogger.logInfo("VWDFPCustomEventBanner_Android: report banner click");
            eventListener.onAdClicked();
        }
    }

    /**
     * This method is the event callback invoked after MRAID state has been changed.
     *
     * @param newState The new MRAID state.
     */
    @Override
    public void onStateChange(final MRAIDState newState) {
        //Leaving the DEFAULT/LOADING states is reported as a click
        if ( defaultMraidState && newState != MRAIDState.DEFAULT && newState != MRAIDState.LOADING ){
            // Example: LOADING, then DEFAULT, then any third state reports one click. Further
            // non-default states add none until DEFAULT or LOADING comes back.
            reportClick();
            defaultMraidState = false;
        } else if ( !defaultMraidState && (newState == MRAIDState.DEFAULT || newState == MRAIDState.LOADING ) ){
            // Re-arming here lets a later move out of DEFAULT or LOADING count as a new click.
            defaultMraidState = true;
        }

    }

    /**
     * This method is the event callback invoked after MRAID close has been requested.
     *
     * @param prevState The old MRAID state before MRAID close has been requested.
     */
    @Override
    public void onClose(MRAIDState prevState) {

    }

    /**
     * This is the event callback invoked when the user tries to leave the application for any reason.
     */
    @Override
    public void onLeaveApplication() {
        if (eventListener != null) {
            AdSdkLogger.logInfo("VWDFPCustomEventBanner_Android: - onLeaveApplication()");
            // Google gets onAdLeftApplication only while the listener is set.
            eventListener.onAdLeftApplication();
        }
    }
}
