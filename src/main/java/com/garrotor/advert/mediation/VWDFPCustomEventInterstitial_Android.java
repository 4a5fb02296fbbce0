package com.garrotor.advert.mediation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.MRAIDListener;
import com.garrotor.advert.MRAIDState;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.Logger;
import com.garrotor.advert.internal.Utils;

@Keep
public class VWDFPCustomEventInterstitial_Android extends VerveDFPCustomEvent implements CustomEventInterstitial,
                                                                                          InterstitialAdListener,
                                                                                          MRAIDListener,
                                                                                          OnLeaveApplicationListener {

    /*****************************************************************************************
     *                                  Constants                                            *
     *****************************************************************************************/
    public static final String TAG = "VWDFPCustomEventInterstitial_Android";


    /*****************************************************************************************
     *                                Member Variables                                       *
     *****************************************************************************************/
    private InterstitialAd interstitialAd;
    /**
     * Set only once the keyword check passes and cleared by destroy. Every callback checks it, so
     * events after destroy are dropped.
     */
    private CustomEventInterstitialListener eventListener;


    /*****************************************************************************************
     *                                 Public Methods                                        *
     *****************************************************************************************/
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                      String partnerKeywordToSend, MediationAdRequest mediationAdRequest, Bundle bundle) {

        AdapterClassValidator.validate(this.getClass());

        //Check whether VerveAdSDK is active
        if (!VerveAdSDK.isOn(context)){
            Logger.logWarning("MEDIATION ERROR:", TAG + " - Please turn VerveAdSDK on to enable mediation.");
            // With the SDK off, the request ends here, before any listener or ad object is stored.
            return;
        }
        //Cache extras object
        DFPExtras extras = getAndValidateExtras(TAG, !TextUtils.isEmpty(partnerKeywordToSend), bundle);

        //Cache Partner keyword
        partnerKeywordToSend = getAndValidatePartnerKeyword(context, TAG, partnerKeywordToSend, extras);

        //If we have no partner keyword, do nothing
        if(TextUtils.isEmpty(partnerKeywordToSend)){
            AdSdkLogger.logError(TAG + " - Partner keyword not provided, cannot request ad!");
            // An empty keyword ends the request before anything is stored or requested.
            return;
        }
        else{
            AdSdkLogger.logInfo(TAG + " - Partner Keyword: " + partnerKeywordToSend);
        }

        //Get interstitial ad size from SDK
        FullscreenAdSize fullscreenAdSize = Utils.isTablet(context) ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;

        //Save event listener
        eventListener = customEventInterstitialListener;

        //Construct interstitial object
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdKeyword(partnerKeywordToSend);
        interstitialAd.setInterstitialAdSize(fullscreenAdSize);
        // Listeners are attached before requestAd so results of this request reach this adapter.
        interstitialAd.setInterstitialAdListener(this);
        interstitialAd.setMraidListener(this);
        interstitialAd.setOnLeaveAppListener(this);

        //Request interstitial ad
        interstitialAd.requestAd(extras.createAdRequest());
    }

    @Override
    public void showInterstitial() {
        //If interstitial is ready, show it
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            interstitialAd.display();
            if (eventListener != null) {
                AdSdkLogger.logInfo("VWDFPCustomEventInterstitial_Android: interstitial onPresentScreen()");
                // onAdOpened is sent only when display actually ran, not when show is called
                // before the ad is ready.
                eventListener.onAdOpened();
            }
        }
    }

    public void destroy() {
        AdSdkLogger.logInfo("VWDFPCustomEventInterstitial_Android: destroy interstitial ad");
        if (interstitialAd != null) {
            // cleanUp runs before the reference is dropped. With both fields null, later calls and
            // callbacks do nothing.
            interstitialAd.cleanUp();
            interstitialAd = null;
        }

        eventListener = null;
    }

    @Override
    public void onAdReady() {
        if (eventListener != null)
            eventListener.onAdLoaded();
    }

    /**
     *
     * @param adError This is the AdError object that contains more detailed error information.
     */
    @Override
    public void onAdFailed(AdError adError) {
        if (eventListener != null) {
            // Utils.getDfpError supplies the Google code passed to onAdFailedToLoad for this Verve
            // error.
            eventListener.onAdFailedToLoad(Utils.getDfpError(adError));
        }
    }

    @Override
    public void onNoAdReturned() {
        // An empty response is reported as ERROR_CODE_NO_FILL rather than as an error.
        if (eventListener != null)
            eventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    /**
     * Closing is reported from onClose instead, which also tears the ad down.
     */
    @Override
    public void onAdClosed() {
    }

    /**
     * This method is the event callback invoked after MRAID state has been changed.
     *
     * @param newState The new MRAID state.
     */
    @Override
    public void onStateChange(final MRAIDState newState) {
        //Do nothing with this but declare it so that we implement MRAID listener
    }

    /**
     * This method is the event callback invoked after MRAID close has been requested.
     *
     * @param prevState The old MRAID state before MRAID close has been requested.
     */
    @Override
    public void onClose(MRAIDState prevState) {

        //Inform the listener that the ad was closed
        if (eventListener != null) {
            AdSdkLogger.logInfo("VWDFPCustomEventInterstitial_Android: interstitial onDismissScreen()");
            // Notify before destroy, because destroy nulls eventListener; reversing the order
            // would drop onAdClosed.
            eventListener.onAdClosed();
        }

        //Forcibly call destroy
        destroy();
    }

    /**
     * This is the event callback invoked when the user tries to leave the application for any reason.
     */
    @Override
    public void onLeaveApplication() {
        if (eventListener != null) {
            AdSdkLogger.logInfo("VWDFPCustomEventInterstitial_Android: interstitial onLeaveApplication()");
            eventListener.onAdLeftApplication();
        }
    }


    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public void onPause() {
        AdSdkLogger.logInfo("VWDFPCustomEventInterstitial_Android: interstitial onPauseInternal()");
    }

    @Override
    public void onResume() {
        AdSdkLogger.logInfo("VWDFPCustomEventInterstitial_Android: interstitial onResumeInternal()");
    }

}
