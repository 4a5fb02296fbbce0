package com.garrotor.advert.mediation;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import com.garrotor.advert.AdRequest;

/** The keyword the app gives a request. */
public class VerveExtras {
    private final String partnerKeyword;

    public VerveExtras(String partnerKeyword) {
        this.partnerKeyword = partnerKeyword;
    }

    public String getPartnerKeyword() {
        return partnerKeyword;
    }

    public AdRequest createAdRequest() {
        return new AdRequest();
    }
}
