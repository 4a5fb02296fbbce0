package com.appnexus.opensdk;
/* Stand-in for the AppNexus SDK (an ad service, not served): the mediated interstitial types. */

import java.util.HashMap;
import java.util.Map;

public class TargetingParameters {
    private final Map<String, String> customKeywords = new HashMap<>();

    public Map<String, String> getCustomKeywords() {
        return customKeywords;
    }
}
