package com.garrotor.advert;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

public enum FullscreenAdSize {
    PHONE, TABLET
}
