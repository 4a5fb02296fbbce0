package com.valsalor.dvsdk.requests;

/** A request that the SDK queues: it gives the data that its URL is built from. */
public abstract class BaseRequest {

    public abstract RequestData prepareRequestData();
}
