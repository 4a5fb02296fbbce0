package com.garrotor.advert.mediation;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

import com.garrotor.advert.AdRequest;

public class AppNexusExtras extends VerveExtras {
    public AppNexusExtras(String partnerKeyword) {
        super(partnerKeyword);
    }

    public AdRequest toAdRequest() {
        return createAdRequest();
    }
}
