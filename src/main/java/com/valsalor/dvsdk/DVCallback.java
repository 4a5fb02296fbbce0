package com.valsalor.dvsdk;

/**
 * Told, with the ad's id, when the ad's impression is counted and when it is measured and viewed.
 */
public interface DVCallback {

    void onAdVideoImpression(String adId);

    void onAdVideoMeasured(String adId);

    void onAdVideoViewed(String adId);
}
