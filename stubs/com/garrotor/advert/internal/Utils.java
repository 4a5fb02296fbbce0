package com.garrotor.advert.internal;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appnexus.opensdk.ResultCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.mediation.VerveExtras;
import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {
    /** The extras key, and the MoPub server extras key, that carry the partner keyword. */
    public static final String PARTNER_KEYWORD = "partner_keyword";

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static ResultCode getAppNexusError(AdError adError) {
        return ResultCode.INTERNAL_ERROR;
    }

    public static int getDfpError(AdError adError) {
        return AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }

    /** Logs that the ad needs an Activity; true when the request is to stop. */
    public static boolean showNotActivityContextImplDlg(Context context, String viewName) {
        AdSdkLogger.logError(viewName + " needs an Activity context");
        return !(context instanceof Activity);
    }

    public static Map<String, String> makeServerExtrasKeysLowercase(Map<String, String> serverExtras) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : serverExtras.entrySet()) {
            result.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
        }
        return result;
    }

    public static VerveExtras getMoPubExtras(String tag, Map<String, Object> localExtras) {
        Object keyword = localExtras != null ? localExtras.get(PARTNER_KEYWORD) : null;
        return new VerveExtras(keyword != null ? keyword.toString() : null);
    }

    /** The server's keyword, else the app's. */
    public static String getMopubPartnerKeyword(Context context, String tag, Map<String, String> serverExtras, VerveExtras extras) {
        String keyword = serverExtras.get(PARTNER_KEYWORD);
        return !TextUtils.isEmpty(keyword) ? keyword : extras.getPartnerKeyword();
    }
}
