/*
 * Turns a request's values into the GET URL of its kind, each through one private method that puts
 * the host and session id from the bootstrap answer first and then the given name and value pairs
 * in order. The bootstrap data must be set, as BootstrapRequest does on its answer, before any
 * build method is called, or reading the host throws a NullPointerException. Numbers and booleans
 * are always written, since a boxed primitive is never null; only object values can drop out.
 */
package com.valsalor.dvsdk.utils;

import android.net.Uri;

import com.valsalor.dvsdk.entities.BootstrapData;

/**
 * Builds the GET URLs of the SDK's requests on the tracking host that the bootstrap answer names
 * (key "a"), with the session id and each measurement as a query parameter; null values are left
 * out and additional params are appended as given.
 */
public class RequestUrlBuilder {

    /**
     * Replaced by each bootstrap answer; URLs built afterwards use the new host and session id.
     */
    private BootstrapData bootstrapData;

    public void setBootstrapData(BootstrapData bootstrapData) {
        this.bootstrapData = bootstrapData;
    }

    public String buildVisitUrl(String apiKey, String webViewUrl, String mainWindowName, int viewsFound, boolean javaScriptEnabled,
                                Double longitude, Double latitude, String tagInfo, String additionalParams) {
        return url("visit", additionalParams, "key", apiKey, "url", webViewUrl, "win", mainWindowName, "views", viewsFound,
                "js", javaScriptEnabled, "lon", longitude, "lat", latitude, "tag", tagInfo);
    }

    public String buildMeasuredUrl(String impressionId, int width, int height, String additionalParams, long milliseconds,
                                   Double longitude, Double latitude, long viewablePortrait, long viewableLandscape, long portrait, long landscape) {
        return url("measured", additionalParams, "imp", impressionId, "w", width, "h", height, "ms", milliseconds,
                "lon", longitude, "lat", latitude, "vpa", viewablePortrait, "vla", viewableLandscape, "pa", portrait, "la", landscape);
    }

    public String buildViewedUrl(String impressionId, long initMilliseconds, long milliseconds, Double longitude, Double latitude,
                                 long viewablePortrait, long viewableLandscape, long portrait, long landscape, boolean isNative) {
        // Null is passed for additional params, so the viewed URL never gets anything appended.
        return url("viewed", null, "imp", impressionId, "init", initMilliseconds, "ms", milliseconds, "lon", longitude, "lat", latitude,
                "vpa", viewablePortrait, "vla", viewableLandscape, "pa", portrait, "la", landscape, "native", isNative);
    }

    public String buildMuteUrl(String impressionId, String additionalParams, Double longitude, Double latitude,
                               long viewablePortrait, long viewableLandscape, long portrait, long landscape) {
        return url("mute", additionalParams, "imp", impressionId, "lon", longitude, "lat", latitude,
                "vpa", viewablePortrait, "vla", viewableLandscape, "pa", portrait, "la", landscape);
    }

    public String buildPauseUrl(String impressionId, String additionalParams, Double longitude, Double latitude,
                                long viewablePortrait, long viewableLandscape, long portrait, long landscape) {
        return url("pause", additionalParams, "imp", impressionId, "lon", longitude, "lat", latitude,
                "vpa", viewablePortrait, "vla", viewableLandscape, "pa", portrait, "la", landscape);
    }

    public String buildBucketsUrl(String impressionId, long milliseconds, String buckets, Double longitude, Double latitude,
                                  long viewablePortrait, long viewableLandscape, long portrait, long landscape) {
        // Like viewed, error and sync, the buckets URL appends no additional params.
        return url("buckets", null, "imp", impressionId, "ms", milliseconds, "b", buckets, "lon", longitude, "lat", latitude,
                "vpa", viewablePortrait, "vla", viewableLandscape, "pa", portrait, "la", landscape);
    }

    public String buildVideoBucketsUrl(String impressionId, int quarter, long milliseconds, String buckets, String audioBucket,
                                       String additionalParams, Double longitude, Double latitude,
                                       long viewablePortrait, long viewableLandscape, long portrait, long landscape) {
        // The quarter goes out as q, right after imp.
        return url("videobuckets", additionalParams, "imp", impressionId, "q", quarter, "ms", milliseconds, "b", buckets,
                "ab", audioBucket, "lon", longitude, "lat", latitude,
                "vpa", viewablePortrait, "vla", viewableLandscape, "pa", portrait, "la", landscape);
    }

    public String buildErrorUrl(String impressionId, long milliseconds, String message, Double longitude, Double latitude) {
        return url("error", null, "imp", impressionId, "ms", milliseconds, "msg", message, "lon", longitude, "lat", latitude);
    }

    public String buildSyncUrl(String impressionId, String jsImpressionId, Double longitude, Double latitude) {
        return url("sync", null, "imp", impressionId, "jsimp", jsImpressionId, "lon", longitude, "lat", latitude);
    }

    /**
     * parameters alternate name then value, so the array must have even length with a String at
     * every even index; an odd length throws ArrayIndexOutOfBoundsException when the last name's
     * value is read.
     */
    private String url(String path, String additionalParams, Object... parameters) {
        Uri.Builder url = new Uri.Builder().scheme("https").authority(bootstrapData.getTpsDnsName()).appendPath(path)
                .appendQueryParameter("sessid", bootstrapData.getSessionId());
        for (int i = 0; i < parameters.length; i += 2) {
            if (parameters[i + 1] != null) {
                // Uri.Builder percent-encodes name and value; String.valueOf writes numbers in
                // decimal and booleans as true or false.
                url.appendQueryParameter((String) parameters[i], String.valueOf(parameters[i + 1]));
            }
        }
        String built = url.build().toString();
        // additionalParams skip encoding, so they must already be a query fragment such as
        // a=1&b=2.
        return additionalParams != null ? built + "&" + additionalParams : built;
    }
}
