package com.google.android.gms.ads.mediation;
/* Stand-in for Google mobile ads mediation (an ad service, not served): the types a custom event is called through. */

public interface MediationAdRequest {
}
