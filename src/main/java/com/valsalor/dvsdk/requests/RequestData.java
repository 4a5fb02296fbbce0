/*
 * Carries one request's values from the request object that fills it, through the request
 * service's database row, to the URL builder that reads them. The service stores the whole object
 * as a Java-serialized blob, reads it back on refresh, and keys it in the pending map by
 * requestId.
 */
package com.valsalor.dvsdk.requests;

import java.io.Serializable;

/**
 * What one request reports, kept (serialized) while it waits to be sent: its type, the id the
 * queue gave it, the URL once built, and the measurements that the URL is built from.
 */
public class RequestData implements Serializable {
    /**
     * Null until the request service inserts the row; then the row's generated id, by which the
     * row and the pending entry are removed once the send succeeds.
     */
    private Integer requestId;
    private RequestType requestType;
    private String requestUrl;
    private String impressionId;
    private String jsImpressionId;
    /**
     * Sent as ms by the error, measured, viewed, buckets and video buckets URLs.
     */
    private long measuredMilliseconds;
    private long initTimeMilliseconds;
    private String buckets;
    private String audioBucket;
    /**
     * Sent as q by the video buckets URL.
     */
    private int quarterNumber;
    /**
     * Appended raw after a '&' by the visit, measured, mute, pause and video buckets URLs.
     */
    private String additionalParams;
    private String errorMessage;
    /**
     * Boxed so that a missing location can be null; the URL builder then leaves lon and lat out.
     */
    private Double longitude;
    private Double latitude;
    /**
     * These four are sent as vpa, vla, pa and la by every URL except visit, error and sync.
     */
    private long viewablePortraitAccumulation;
    private long viewableLandscapeAccumulation;
    private long portraitAccumulation;
    private long landscapeAccumulation;
    private int adWidth;
    private int adHeight;
    /**
     * Read through isNative; the viewed URL sends it as native=true or native=false.
     */
    private boolean nativeAd;
    /**
     * With webViewUrl, mainWindowName, viewsFoundCount and javaScriptEnabled, the values the visit
     * URL sends as key, url, win, views and js.
     */
    private String apiKey;
    private String webViewUrl;
    private String mainWindowName;
    private int viewsFoundCount;
    private boolean javaScriptEnabled;
    private String tagInfo;
    private String viewId;

    /**
     * Only the type is fixed here; every other value starts at its default (null, 0 or false)
     * until set.
     */
    public RequestData(RequestType requestType) {
        this.requestType = requestType;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }

    public String getJsImpressionId() {
        return jsImpressionId;
    }

    public long getMeasuredMilliseconds() {
        return measuredMilliseconds;
    }

    public void setMeasuredMilliseconds(long measuredMilliseconds) {
        this.measuredMilliseconds = measuredMilliseconds;
    }

    public long getInitTimeMilliseconds() {
        return initTimeMilliseconds;
    }

    public String getBuckets() {
        return buckets;
    }

    public String getAudioBucket() {
        return audioBucket;
    }

    public int getQuarterNumber() {
        return quarterNumber;
    }

    public String getAdditionalParams() {
        return additionalParams;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public long getViewablePortraitAccumulation() {
        return viewablePortraitAccumulation;
    }

    public long getViewableLandscapeAccumulation() {
        return viewableLandscapeAccumulation;
    }

    public long getPortraitAccumulation() {
        return portraitAccumulation;
    }

    public long getLandscapeAccumulation() {
        return landscapeAccumulation;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public boolean isNative() {
        return nativeAd;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public String getMainWindowName() {
        return mainWindowName;
    }

    public int getViewsFoundCount() {
        return viewsFoundCount;
    }

    public boolean isJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public String getTagInfo() {
        return tagInfo;
    }

    public String getViewId() {
        return viewId;
    }
}
