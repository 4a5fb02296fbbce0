package com.garrotor.advert.mediation;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

public class DFPExtras extends VerveExtras {
    public DFPExtras(String partnerKeyword) {
        super(partnerKeyword);
    }
}
