package com.valsalor.dvsdk.requests;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valsalor.dvsdk.entities.BootstrapData;
import com.valsalor.dvsdk.managers.RequestManagerImpl;
import com.valsalor.dvsdk.managers.RequestService;
import com.valsalor.dvsdk.utils.RequestUrlBuilder;

import org.json.JSONObject;

/**
 * Asks the bootstrap URL for the session's settings. Its answer names the tracking host for the
 * URL builder; then the manager is told, and the requests that waited for it are sent.
 */
public class BootstrapRequest {

    private final Context context;
    private final String url;
    private final RequestUrlBuilder requestUrlBuilder;

    public BootstrapRequest(Context context, String url, RequestUrlBuilder requestUrlBuilder) {
        this.context = context;
        this.url = url;
        this.requestUrlBuilder = requestUrlBuilder;
    }

    public Request<?> getRequest() {
        return new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestUrlBuilder.setBootstrapData(new BootstrapData(response));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RequestManagerImpl.BOOTSTRAP_RECEIVED));
                context.startService(new Intent(context, RequestService.class).setAction("refresh_pending_requests"));
            }
        }, null);
    }
}
