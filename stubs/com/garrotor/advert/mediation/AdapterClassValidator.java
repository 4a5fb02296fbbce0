package com.garrotor.advert.mediation;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import com.garrotor.advert.AdSdkLogger;

public class AdapterClassValidator {
    public static void validate(Class<?> adapterClass) {
        AdSdkLogger.logDebug("mediation adapter " + adapterClass.getSimpleName());
    }
}
