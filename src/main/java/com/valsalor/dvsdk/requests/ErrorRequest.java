/*
 * Carries an error report into the queue as ErrorRequest-typed RequestData, whose impression id,
 * time and message the URL builder's error URL sends as imp, ms and msg.
 */
package com.valsalor.dvsdk.requests;

/** Reports an error of the measured impression. */
public class ErrorRequest extends BaseRequest {

    private final String impressionId;
    private final long measuredMilliseconds;
    private final String message;

    public ErrorRequest(String impressionId, long measuredMilliseconds, String message) {
        this.impressionId = impressionId;
        this.measuredMilliseconds = measuredMilliseconds;
        this.message = message;
    }

    @Override
    public RequestData prepareRequestData() {
        // Each call builds a new RequestData, so an id or URL set on it later does not touch this
        // request.
        RequestData data = new RequestData(RequestType.ErrorRequest);
        data.setImpressionId(impressionId);
        data.setMeasuredMilliseconds(measuredMilliseconds);
        data.setErrorMessage(message);
        return data;
    }
}
