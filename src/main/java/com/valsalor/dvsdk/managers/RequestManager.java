/*
 * Declares the sender that the SDK's requests go through, with hooks to mark the bootstrap answer
 * as received and to register the callbacks told of ad events by ad id and of visit answers.
 */
package com.valsalor.dvsdk.managers;

import com.valsalor.dvsdk.DVCallback;
import com.valsalor.dvsdk.requests.BaseRequest;
import com.valsalor.dvsdk.requests.BootstrapRequest;
import com.valsalor.dvsdk.requests.RequestData;

/** Queues, sends and reports the SDK's requests. */
public interface RequestManager {

    boolean addRequest(BaseRequest request);

    void sendBootstrapRequest(BootstrapRequest request);

    void sendRequest(RequestData requestData);

    void setBootstrapReceived();

    void setDVCallback(String adId, DVCallback dvCallback);

    void setVisit(Integer visitId, String visitData);

    void setVisitRequestCallback(VisitRequestCallback visitRequestCallback);
}
