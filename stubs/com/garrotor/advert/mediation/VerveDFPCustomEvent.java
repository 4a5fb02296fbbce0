package com.garrotor.advert.mediation;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrotor.advert.internal.Utils;

/** Base of the Google mediation custom events: the keyword comes from the server, else the extras. */
public class VerveDFPCustomEvent {

    protected DFPExtras getAndValidateExtras(String tag, boolean hasServerParameter, Bundle extras) {
        return new DFPExtras(extras != null ? extras.getString(Utils.PARTNER_KEYWORD) : null);
    }

    protected String getAndValidatePartnerKeyword(Context context, String tag, String serverParameter, DFPExtras extras) {
        return !TextUtils.isEmpty(serverParameter) ? serverParameter : extras.getPartnerKeyword();
    }

    protected void validateActivity(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("an Activity context is needed");
        }
    }
}
