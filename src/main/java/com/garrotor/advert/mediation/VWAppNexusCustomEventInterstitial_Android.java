/*
 * Adapts the Verve InterstitialAd to the AppNexus mediated interstitial interface. requestAd
 * checks that the Verve SDK is on and that a partner keyword can be resolved. It then stores the
 * AppNexus controller, builds an InterstitialAd sized for phone or tablet with this object as
 * every listener, and starts the request. Verve load results come back through onAdReady,
 * onAdFailed and onNoAdReturned and are forwarded to the stored controller. The controller and
 * interstitialAd fields are set in requestAd and cleared in destroy, so show and isReady only do
 * anything after a request has built the ad.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.appnexus.opensdk.MediatedInterstitialAdView;
import com.appnexus.opensdk.MediatedInterstitialAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;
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

/**
 * One instance serves as both the AppNexus adapter and the listener for interstitial, MRAID and
 * leave-app events, so all Verve callbacks for a request land on the object that holds its
 * controller.
 */
@Keep
public class VWAppNexusCustomEventInterstitial_Android extends VerveMediationAdapterBase implements MediatedInterstitialAdView,
                                                                                                    InterstitialAdListener,
                                                                                                    MRAIDListener,
                                                                                                    OnLeaveApplicationListener {

    /*****************************************************************************************
     *                                  Constants                                            *
     *****************************************************************************************/
    private static final String TAG = "VWAppNexusCustomEventInterstitial_Android";


    /*****************************************************************************************
     *                                Member Variables                                       *
     *****************************************************************************************/
    private MediatedInterstitialAdViewController controller = null;

    /**
     * Null until requestAd passes its checks and again after destroy; show and isReady guard on
     * that null.
     */
    private InterstitialAd interstitialAd;


    /*****************************************************************************************
     *                                 Public Methods                                        *
     *****************************************************************************************/
    @Override
    public void requestAd(final MediatedInterstitialAdViewController interstitialAdViewController,
                          final Activity activity,
                          final String partnerParameter,
                          final String adUnitParameters,
                          final TargetingParameters targetingParameters) {

        // Validation runs before any other check, on every request.
        AdapterClassValidator.validate(this.getClass());

        //Check whether VerveAdSDK is active
        if (!VerveAdSDK.isOn(activity)){
            Logger.logWarning("MEDIATION ERROR:", TAG + " - Please turn VerveAdSDK on to enable mediation.");
            // This early return does not call the controller, so AppNexus gets neither a load nor
            // a failure for this request.
            return;
        }
        //Cache extras object
        AppNexusExtras extras = getAndValidateExtras(TAG, !TextUtils.isEmpty(partnerParameter), targetingParameters);

        //Cache Partner keyword
        String partnerKeywordToSend = getAndValidatePartnerKeyword(activity, TAG, partnerParameter, extras);

        //If we have no partner keyword, do nothing
        if(TextUtils.isEmpty(partnerKeywordToSend)){
            AdSdkLogger.logError(TAG + " - Partner keyword not provided, cannot request ad!");
            if (interstitialAdViewController != null) {
                // The parameter is checked directly because the controller field is not yet
                // assigned at this point; a missing keyword is reported as INVALID_REQUEST.
                interstitialAdViewController.onAdFailed(ResultCode.INVALID_REQUEST);
            }
            return;
        }
        else{
            AdSdkLogger.logInfo(TAG + " - Partner Keyword: " + partnerKeywordToSend);
        }

        //Save interstitialAdViewController
        controller = interstitialAdViewController;

        //Get interstitial ad size from SDK
        FullscreenAdSize fullscreenAdSize = Utils.isTablet(activity) ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;

        //Construct interstitial object
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdKeyword(partnerKeywordToSend);
        interstitialAd.setInterstitialAdSize(fullscreenAdSize);
        // Listeners are attached before requestAd below so that results of the request cannot
        // arrive unobserved.
        interstitialAd.setInterstitialAdListener(this);
        interstitialAd.setMraidListener(this);
        interstitialAd.setOnLeaveAppListener(this);

        //Request interstitial ad
        interstitialAd.requestAd(extras.toAdRequest());
    }

    @Override
    public void show() {
        //If interstitial is ready, show it
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            // display is reached only when isAdReady is true; otherwise show returns silently and
            // the controller is not told.
            interstitialAd.display();
            AdSdkLogger.logInfo("VWAppNexusCustomEventInterstitial_Android: interstitial onPresentScreen()");
        }
    }

    @Override
    public boolean isReady() {
        // False both before any request and after destroy, since interstitialAd is null then.
        return (interstitialAd != null && interstitialAd.isAdReady());
    }

    @Override
    public void onDestroy() {
        // Lifecycle teardown shares the same cleanup path as an explicit destroy.
        destroy();
    }

    @Override
    public void destroy() {
        AdSdkLogger.logInfo("VWAppNexusCustomEventInterstitial_Android: destroy interstitial ad");
        if (interstitialAd != null) {
            // cleanUp runs before the reference is dropped, so the ad's own resources are released
            // and not just the field.
            interstitialAd.cleanUp();
            interstitialAd = null;
        }

        // With the controller null, any late Verve callback becomes a no-op, since each forwarding
        // listener checks it first.
        controller = null;
    }

    @Override
    public void onPause() {
        AdSdkLogger.logInfo("VWAppNexusCustomEventInterstitial_Android: interstitial onPause()");
    }

    @Override
    public void onResume() {
        AdSdkLogger.logInfo("VWAppNexusCustomEventInterstitial_Android: interstitial onResume()");
    }

    /*****************************************************************************************
     *                                        Listeners                                      *
     *****************************************************************************************/

    @Override
    public void onAdReady() {
        // A Verve "ready" event is the signal that AppNexus treats as a completed load.
        if (controller != null)
            controller.onAdLoaded();
    }

    /**
     *
     * @param adError This is the AdError object that contains more detailed error information.
     */
    @Override
    public void onAdFailed(AdError adError) {
        if (controller != null) {
            // Utils.getAppNexusError turns the Verve AdError into an AppNexus ResultCode.
            controller.onAdFailed(Utils.getAppNexusError(adError));
        }
    }

    @Override
    public void onNoAdReturned() {
        if (controller != null) {
            // An empty response is reported as UNABLE_TO_FILL, separately from the error path
            // above.
            controller.onAdFailed(ResultCode.UNABLE_TO_FILL);
        }
    }

    @Override
    public void onAdClosed() {
        // Closing is only logged; the controller is not informed of the dismissal.
        AdSdkLogger.logInfo("VWAppNexusCustomEventInterstitial_Android: interstitial adAdClosed()");
    }

    /**
     * This method is the event callback invoked after MRAID state has been changed.
     *
     * @param newState The new MRAID state.
     */
    @Override
    public void onStateChange(final MRAIDState newState) {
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
        // Leaving the app is only logged here and is not forwarded to the controller.
        AdSdkLogger.logInfo("VWAppNexusCustomEventInterstitial_Android: interstitial onLeaveApplication()");
    }

}
