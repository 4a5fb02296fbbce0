package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.Logger;
import com.garrotor.advert.internal.Utils;

import java.util.Map;

/**
 * Verve custom event banner class for MoPub
 */
@Keep
public class VWMoPubCustomEventBanner_Android extends CustomEventBanner implements AdListener,
                                                                                   OnLeaveApplicationListener {

    /*****************************************************************************************
     *                                        Keys                                           *
     *****************************************************************************************/
    private static final String AD_WIDTH_KEY    = "ad_width";
    /**
     * These keys are looked up in the map from makeServerExtrasKeysLowercase, so they stay
     * lowercase.
     */
    private static final String AD_HEIGHT_KEY   = "ad_height";
    private static final String TAG             = "VWMoPubCustomEventBanner_Android";

    /*****************************************************************************************
     *                                Member Variables                                       *
     *****************************************************************************************/
    private CustomEventBannerListener   eventListener;
    private AdView                      adView;


    /*****************************************************************************************
     *                                 Public Methods                                        *
     *****************************************************************************************/

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener,
                              final Map<String, Object> map, final Map<String, String> map1) {

        AdapterClassValidator.validate(this.getClass());

        //Check whether VerveAdSDK is active
        if (!VerveAdSDK.isOn(context)){
            // With the SDK off, the request ends here and no listener call is made.
            Logger.logWarning("MEDIATION ERROR:", TAG + " - Please turn VerveAdSDK on to enable mediation.");
            return;
        }

        if (map1 == null) {
            // Null server extras fail at once with a configuration error, before any key is read.
            AdSdkLogger.logError(TAG + " - server extras are null!");
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        //Parse the map and convert it to a lowercase map for consistency
        Map<String, String> formattedServerExtras = Utils.makeServerExtrasKeysLowercase(map1);

        //Cache extras object
        VerveExtras extras = Utils.getMoPubExtras(TAG, map);

        //Cache Partner keyword
        String partnerKeywordToSend = Utils.getMopubPartnerKeyword(context, TAG, formattedServerExtras, extras);

        //Log the partner keyword
        AdSdkLogger.logInfo(TAG + " - Partner Keyword: " + partnerKeywordToSend);

        //Do a final check and make sure that the context and serverExtras are valid and the partnerKEyword isn't null before proceeding
        if (!validateContext(context) ||
            !validateServerExtras(formattedServerExtras) ||
            TextUtils.isEmpty(partnerKeywordToSend) ){

            // Context is checked first, and if it fails the other checks are skipped. A missing or
            // non-integer width or height also lands here, so the parsing below only sees checked
            // values.
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        //Parse extras that correspond to width and height
        int width               = Integer.parseInt(formattedServerExtras.get(AD_WIDTH_KEY));
        // Both values already parsed cleanly in validateServerExtras, so neither parseInt can
        // throw here.
        int height              = Integer.parseInt(formattedServerExtras.get(AD_HEIGHT_KEY));
        // Stays null unless width and height both match one of the three sizes exactly.
        AdSize validatedAdSize  = null;

        if (width == AdSize.BANNER.getWidth() &&
            height == AdSize.BANNER.getHeight()){
            validatedAdSize = AdSize.BANNER;
        }
        else if (width == AdSize.TABLET_BANNER.getWidth() &&
                height == AdSize.TABLET_BANNER.getHeight()){
            validatedAdSize = AdSize.TABLET_BANNER;
        }
        else if (width == AdSize.MEDIUM_RECTANGLE.getWidth() &&
                 height == AdSize.MEDIUM_RECTANGLE.getHeight()){
            validatedAdSize = AdSize.MEDIUM_RECTANGLE;
        }

        //Store mopub event listener
        eventListener = customEventBannerListener;

        //Construct adview object
        adView = new AdView(context);
        adView.setAdKeyword(partnerKeywordToSend);
        adView.setAdListener(this);
        adView.setOnLeaveAppListener(this);

        //Set ad size
        if (validatedAdSize == null)
            AdSdkLogger.logError(TAG + ", MoPub mediation: The Verve AdSDK does not support banner ad requests " +
                                 "for the following size: " + width + "x" + height);
        else {

            // Only a matched size is requested. For example, a width equal to BANNER's with a
            // different height gets no request, only a log line.
            adView.setAdSize(validatedAdSize);

            //Book ad
            adView.requestAd(extras.createAdRequest());

        }
    }

    /**
     * Helper method to validate incoming context
     */
    private boolean validateContext(Context context){

        // Only an Activity passes. Any other context also triggers the helper's dialog.
        boolean isValid = context instanceof Activity;

        if(!isValid) {
            AdSdkLogger.logError(TAG + ", The MoPubView must use the context of the Activity!");
            Utils.showNotActivityContextImplDlg(context, "MoPubView");
        }

        return isValid;
    }

    /**
     * Helper method to validate the contents of the incoming serverExtras
     */
    private boolean validateServerExtras(Map<String, String> formattedServerExtras){

        // Both keys are checked even after a failure, so every problem is logged in one pass.
        boolean isValid = true;

        //Check that ad_width and ad_height keys exist and that they parse cleanly
        if (!formattedServerExtras.containsKey(AD_WIDTH_KEY)){
            isValid = false;
            AdSdkLogger.logError(TAG + " - " + AD_WIDTH_KEY + " parameter is missing !");
        }
        else{
            // parseInt accepts "320" but rejects "320.0", " 320" and an empty string. A key
            // present with a null value also fails here.
            try {
                //We try to parse the width to ensure it is an integer
                Integer.parseInt(formattedServerExtras.get(AD_WIDTH_KEY));
            } catch (NumberFormatException e) {
                isValid = false;
                AdSdkLogger.logError(TAG + " - " + AD_WIDTH_KEY + " is not an integer !");
            }
        }

        if (!formattedServerExtras.containsKey(AD_HEIGHT_KEY)){
            isValid = false;
            AdSdkLogger.logError(TAG + " - " + AD_HEIGHT_KEY + " parameter is missing !");
        }
        else{
            try {
                //We try to parse the height to ensure it is healthy
                Integer.parseInt(formattedServerExtras.get(AD_HEIGHT_KEY));
            } catch (NumberFormatException e) {
                isValid = false;
                AdSdkLogger.logError(TAG + " - " + AD_HEIGHT_KEY + " is not an integer !");
            }
        }

        return isValid;
    }

    @Override
    protected void onInvalidate() {
        AdSdkLogger.logDebug(TAG + ", MoPub mediation: destroy banner");
        if (adView != null) {
            // Cancel and detach first. Nulling both fields then makes late callbacks no-ops.
            adView.cancelAdRequest();
            adView.setAdListener(null);
            adView = null;
        }
        eventListener = null;
    }

    /**
     *
     * @param adResponse The ad response/adResponseInfo object that contains more detailed information.
     *
     */
    @Override
    public void onAdLoaded(AdResponse adResponse) {
        // adView is checked as well because it is the view handed to MoPub.
        if (eventListener != null && adView != null) {
            AdSdkLogger.logInfo(TAG + ", MoPub mediation: ad loaded");
            eventListener.onBannerLoaded(adView);
        }
    }

    /**
     *
     * @param adError This is the AdError object that contains more detailed error information.
     *
     */
    @Override
    public void onAdError(AdError adError) {
        if (eventListener != null) {
            AdSdkLogger.logError(TAG + ", MoPub mediation: ad error");
            // Every Verve error maps to NETWORK_INVALID_STATE, whatever its details.
            eventListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }

    }

    /**
     *
     * @param adResponse The ad response/adResponseInfo object that contains more detailed information.
     *
     */
    @Override
    public void onNoAdReturned(AdResponse adResponse) {
        if (eventListener != null) {
            AdSdkLogger.logInfo(TAG + ",MoPub mediation: no ad returned");
            // An empty response maps to NETWORK_NO_FILL, separately from errors.
            eventListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onAdPageFinished() {
    }


    /**
     * This method is the event callback invoked when the user tries to leave the application for any reason.
     */
    @Override
    public void onLeaveApplication() {
        if (eventListener != null) {
            AdSdkLogger.logInfo(TAG + ", MoPub mediation: banner - onLeaveApplication()");
            eventListener.onLeaveApplication();
        }
    }

}
