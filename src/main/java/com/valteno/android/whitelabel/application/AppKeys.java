/*
 * Holds build-mode flags and the alert API key. resetFlags forces a production, non-trial,
 * non-debug build, and loadApiKeys must run after it because the production flag decides which
 * configured key is kept.
 */
package com.valteno.android.whitelabel.application;

import com.valteno.android.utils.FeatureFlags;
import com.valteno.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.AppConfig;

public class AppKeys extends FeatureFlags {

    public static String alertApiKey;

    public static void resetFlags() {
        trialBuild = false;
        productionBuild = true;
        debugBuild = false;
    }

    public static void loadApiKeys() {
        alertApiKey   = AppConfig.getInstance().getString("alertApiKeyStaging");
        // The staging key survives only outside production and only when it is non-empty; in every
        // other case the production key overwrites it.
        if(productionBuild || StringUtils.isEmptyOrNull(alertApiKey)) {
            alertApiKey = AppConfig.getInstance().getString("alertApiKey");
        }
    }

    public static boolean isTrialExpired() {
        // A non-trial build never expires; a trial build expires once the current time is after a
        // fixed calendar cutoff.
        if(!trialBuild) return false;

        Date now = new GregorianCalendar().getTime();
        Calendar cal = new GregorianCalendar(2015, 11, 1);
        Date trialExpire = cal.getTime();

        return now.after(trialExpire);
    }

}
