package com.valsalor.dvsdk.requests;

/** The kinds of request that the SDK sends. */
public enum RequestType {
    VisitRequest,
    MeasureRequest,
    ViewedRequest,
    MuteRequest,
    PauseRequest,
    BucketsRequest,
    ErrorRequest,
    SyncOperation,
    BucketsVideoRequest
}
