package com.valsalor.dvsdk.managers;

import android.database.sqlite.SQLiteDatabase;

import com.valsalor.dvsdk.requests.RequestData;

import java.util.LinkedHashMap;

import com.android.volley.VolleyError;

/**
 * Callback used by the request manager.
 */
public interface RequestManagerCallback {

    /**
     * Gets database object.
     *
     * @return sqlDatabase - The returned object.
     */
    SQLiteDatabase getDatabase();

    /**
     * Gets pending requests map.
     *
     * @return pendingRequest - LinkedHashMap of type RequestData.
     */
    LinkedHashMap<Integer, RequestData> getPendingRequests();

    /**
     * Sends the given request.
     *
     * @param requestData - Extracted request data object.
     */
    void sendRequest(RequestData requestData);

    /**
     * Checks if bootstrap exists.
     *
     * @return bootstrapCheck - Returned boolean value.
     */
    boolean isBootstrapExists();

    /**
     * Called when a request fails.
     *
     * @param requestId    - Data id.
     * @param responseError - Error of the failed request.
     */
    void requestFailed(Integer requestId, VolleyError responseError);

    /**
     * Called when a request completes successfully. It receives the request that was sent and the
     * response data as a string. It is the success counterpart of requestFailed, which gets only
     * the request id.
     */
    void requestSucceeded(RequestData requestData, String responseData);

}
