package com.garrotor.advert.mediation;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import android.content.Context;
import android.text.TextUtils;

import com.appnexus.opensdk.TargetingParameters;

/** Base of the AppNexus mediated adapters: the keyword comes from the server parameter, else the app. */
public class VerveMediationAdapterBase {

    protected AppNexusExtras getAndValidateExtras(String tag, boolean hasServerParameter, TargetingParameters targeting) {
        return new AppNexusExtras(targeting != null ? targeting.getCustomKeywords().get(com.garrotor.advert.internal.Utils.PARTNER_KEYWORD) : null);
    }

    protected String getAndValidatePartnerKeyword(Context context, String tag, String serverParameter, AppNexusExtras extras) {
        return !TextUtils.isEmpty(serverParameter) ? serverParameter : extras.getPartnerKeyword();
    }
}
