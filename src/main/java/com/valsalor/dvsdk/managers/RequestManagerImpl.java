/*
 * Builds Volley GET requests from queued request data, sends them, and reports each outcome to
 * RequestService through service Intents. New work enters through addRequest, which hands the
 * prepared data to the service. The service is given this object as its manager callback, so it
 * can call sendRequest, which picks a builder by request type. Each builder reuses or builds the
 * URL, stores it back into the data, and wires delivery to requestSucceeded and errors to
 * requestFailed, which both start the service again with a result action. The Volley queue, the
 * database handle, the bootstrap flag and the ad callback set are shared by all of these paths,
 * and all of them are set up by the constructor.
 */
package com.valsalor.dvsdk.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.valsalor.dvsdk.DVCallback;
import com.valsalor.dvsdk.entities.LogLevel;
import com.valsalor.dvsdk.entities.Visit;
import com.valsalor.dvsdk.requests.BaseRequest;
import com.valsalor.dvsdk.requests.BootstrapRequest;
import com.valsalor.dvsdk.requests.ErrorRequest;
import com.valsalor.dvsdk.requests.RequestData;
import com.valsalor.dvsdk.requests.RequestType;
import com.valsalor.dvsdk.utils.LogsDispatcher;
import com.valsalor.dvsdk.utils.RequestUrlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Acts both as the manager that callers use and as the callback the service uses, so the request
 * builders and the result reporting share one set of fields.
 */
public class RequestManagerImpl implements RequestManager, RequestManagerCallback {

    /**
     * Local broadcast action; the receiver registered in the constructor sets bootstrapExists when
     * it arrives.
     */
    public static final String BOOTSTRAP_RECEIVED = "bootstrap_received";
    /**
     * Created in the constructor; every request built here, and every bootstrap request, is added
     * to this one queue.
     */
    private RequestQueue queue;
    private final LogsDispatcher logsDispatcher;
    private final RequestUrlBuilder requestUrlBuilder;
    /**
     * Set together with dvCallback by setDVCallback. sendRequest fires its callbacks only when
     * both are non-null, while requestSucceeded checks only dvCallback, so it can pass a null
     * adId.
     */
    private String adId;
    private DVCallback dvCallback;
    /**
     * Created empty and never filled in this class; getPendingRequests returns this same map, so
     * callers read and change it in place.
     */
    private LinkedHashMap<Integer, RequestData> offlineRequestsQueue;
    private DBHelper mHelper;
    /**
     * Opened writable in the constructor and handed out unchanged by getDatabase.
     */
    private SQLiteDatabase mDb;
    private Context mContext;
    /**
     * Starts false and is set true by the BOOTSTRAP_RECEIVED broadcast or by setBootstrapReceived;
     * nothing here sets it back to false.
     */
    private boolean bootstrapExists = false;
    private final String userAgent;
    /**
     * Told only about visit responses that were parsed and are non-null; it may be null, in which
     * case nothing is notified.
     */
    private VisitRequestCallback visitRequestCallback;

    /**
     * Registers this object with the service before the receiver and the database are set up. The
     * first refresh is started only after the database and the URL builder exist.
     */
    RequestManagerImpl(final Context context, LogsDispatcher logsDispatcher, RequestUrlBuilder requestUrlBuilder, String userAgent)
    {
        this.logsDispatcher = logsDispatcher;
        queue = Volley.newRequestQueue(context);
        offlineRequestsQueue = new LinkedHashMap<>();
        // The receiver handles only these two local actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("connectivity_status_changed");
        filter.addAction(BOOTSTRAP_RECEIVED);
        RequestService.setManagerCallback(this);
        // On a connectivity change it asks the service to refresh pending requests, but only when
        // the change reports a connection. On a bootstrap notice it only sets the flag.
        BroadcastReceiver statusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("connectivity_status_changed".equals(action)) {

                    // The default of false means a broadcast without this extra is treated as
                    // disconnected and starts nothing.
                    boolean isConnected = intent.getBooleanExtra("connectivity_status", false);
                    if (isConnected) {
                        Intent intent1 = new Intent(context, RequestService.class);
                        intent1.setAction("refresh_pending_requests");
                        context.startService(intent1);
                    }
                } else if(BOOTSTRAP_RECEIVED.equals(action)){
                    bootstrapExists = true;
                }
            }
        };

        // Registered through LocalBroadcastManager, so only broadcasts sent through the same
        // manager inside the app reach it. Nothing in this class unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver, filter);
        mContext = context;
        mHelper = new DBHelper(context);
        // getWritableDatabase opens or creates the database on the calling thread.
        mDb = mHelper.getWritableDatabase();
        this.requestUrlBuilder = requestUrlBuilder;
        // The refresh starts at construction, so requests saved earlier are retried without
        // waiting for a connectivity broadcast.
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction("refresh_pending_requests");
        mContext.startService(intent);
        this.userAgent = userAgent;
    }

    /**
     * A URL already stored in the data, for example from an earlier failed send, is sent
     * unchanged. Values that changed since then do not alter a resend. Only the first send builds
     * the URL, from the impression id, time, buckets, location and four accumulations.
     */
    private Request getBucketsRequest(final RequestData data){
        String requestUrl;
        if (data.getRequestUrl() != null) {
            requestUrl = data.getRequestUrl();
        } else {
            requestUrl = requestUrlBuilder.buildBucketsUrl(data.getImpressionId(), data.getMeasuredMilliseconds(),
                    data.getBuckets(), data.getLongitude(), data.getLatitude(),
                    data.getViewablePortraitAccumulation(),
                    data.getViewableLandscapeAccumulation(),  data.getPortraitAccumulation(),
                    data.getLandscapeAccumulation());
        }
        // Storing the URL makes every later send of this same data use the identical URL.
        data.setRequestUrl(requestUrl);
        // Method 0 is Volley's GET.
        return new Request<NetworkResponse>(0, requestUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure is reported first. Timeouts and lost connections carry no
                // networkResponse, so only errors where the server answered have a body to log.
                requestFailed(data.getRequestId(), error);
                try {
                    if(error.networkResponse != null) {
                        // UTF-8 is a charset every Java runtime supports, so the catch below only
                        // prints a trace.
                        String stringResponse = new String(error.networkResponse.data, "UTF-8");
                        logsDispatcher.dispatchMessage("BUCKETS LOG:" + stringResponse, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected void deliverResponse(NetworkResponse response) {
                // The response body is ignored; success is reported with no impression id.
                requestSucceeded(data, null);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // HTTP header names are case-insensitive, so this is received as the User-Agent
                // header.
                headers.put("User-agent", userAgent);
                return headers;
            }

            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
                // Passes the raw response through; parseCacheHeaders builds Volley's cache entry
                // from the response headers.
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
    }

    /**
     * Same flow as the buckets request; the built URL also carries the quarter number, the audio
     * bucket and the additional params.
     */
    private Request getBucketsVideoRequest(final RequestData data){
        String requestUrl;
        if (data.getRequestUrl() != null) {
            requestUrl = data.getRequestUrl();
        } else {
            requestUrl = requestUrlBuilder.buildVideoBucketsUrl(data.getImpressionId(), data.getQuarterNumber(), data.getMeasuredMilliseconds(),
                    data.getBuckets(), data.getAudioBucket(),data.getAdditionalParams(), data.getLongitude(), data.getLatitude(),
                    data.getViewablePortraitAccumulation(),
                    data.getViewableLandscapeAccumulation(),  data.getPortraitAccumulation(),
                    data.getLandscapeAccumulation());
        }
        data.setRequestUrl(requestUrl);
        return new Request<NetworkResponse>(0, requestUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestFailed(data.getRequestId(), error);
                try {
                    if(error.networkResponse != null) {
                        String stringResponse = new String(error.networkResponse.data, "UTF-8");
                        logsDispatcher.dispatchMessage("BUCKETS LOG:" + stringResponse, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected void deliverResponse(NetworkResponse response) {
                requestSucceeded(data, null);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", userAgent);
                return headers;
            }

            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
    }

    private Request getErrorRequest(final RequestData data){
        String requestUrl;
        if (data.getRequestUrl() != null) {
            requestUrl = data.getRequestUrl();
        } else {
            // Error reports carry only the id, the time, the message and the location, with no
            // accumulations.
            requestUrl = requestUrlBuilder.buildErrorUrl(data.getImpressionId(), data.getMeasuredMilliseconds(),
                    data.getErrorMessage(), data.getLongitude(), data.getLatitude());
        }
        data.setRequestUrl(requestUrl);
        return new Request<ErrorRequest>(0, requestUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged at ERROR level before the failure is passed to the service.
                logsDispatcher.dispatchMessage("ERROR FAILED", LogLevel.ERROR);
                requestFailed(data.getRequestId(), error);
                try {
                    if(error.networkResponse != null) {
                        String stringResponse = new String(error.networkResponse.data, "UTF-8");
                        logsDispatcher.dispatchMessage("ERROR LOG:" + stringResponse, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected void deliverResponse(ErrorRequest response) {
                // parseNetworkResponse always hands over null, so the argument is not used and any
                // answer counts as success.
                requestSucceeded(data, null);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", userAgent);
                return headers;
            }

            @Override
            protected Response<ErrorRequest> parseNetworkResponse(NetworkResponse response) {
                // An error report's answer has no body to use; the report still succeeds.
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
    }

    private Request getMeasuredRequest(final RequestData data) {

        String requestUrl;
        if (data.getRequestUrl() != null) {
            requestUrl = data.getRequestUrl();
        } else {
            // The measured URL adds the ad width and height and the additional params to the usual
            // time, location and accumulation values.
            requestUrl = requestUrlBuilder.buildMeasuredUrl(data.getImpressionId(), data.getAdWidth(), data.getAdHeight(), data.getAdditionalParams(),
                    data.getMeasuredMilliseconds(), data.getLongitude(), data.getLatitude(),
                    data.getViewablePortraitAccumulation(),
                    data.getViewableLandscapeAccumulation(),  data.getPortraitAccumulation(),
                    data.getLandscapeAccumulation());
        }
        data.setRequestUrl(requestUrl);
        // Built as a raw Request, so deliverResponse receives Object; the value is not read.
        return new Request(0, requestUrl,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logsDispatcher.dispatchMessage("MEASURED FAILED", LogLevel.ERROR);
                        requestFailed(data.getRequestId(), error);
                        try {
                            if (error.networkResponse != null) {
                                String stringResponse = new String(error.networkResponse.data, "UTF-8");
                                logsDispatcher.dispatchMessage("MEASURED LOG:" + stringResponse, LogLevel.DEBUG);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            @Override
            protected void deliverResponse(Object response) {
                requestSucceeded(data, null);

            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", userAgent);
                return headers;
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        };


    }

    private Request getMuteRequest(final RequestData data) {

        String requestUrl;
        if (data.getRequestUrl() != null) {
            requestUrl = data.getRequestUrl();
        } else {
            // Mute URLs carry no measured time, only the id, the params, the location and the
            // accumulations.
            requestUrl = requestUrlBuilder.buildMuteUrl(data.getImpressionId(), data.getAdditionalParams(),
                       data.getLongitude(), data.getLatitude(),
                    data.getViewablePortraitAccumulation(),
                    data.getViewableLandscapeAccumulation(),  data.getPortraitAccumulation(),
                    data.getLandscapeAccumulation());
        }

        data.setRequestUrl(requestUrl);
        return new Request<NetworkResponse>(0, requestUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestFailed(data.getRequestId(), error);
                try {
                    if(error.networkResponse != null) {
                        String stringResponse = new String(error.networkResponse.data, "UTF-8");
                        logsDispatcher.dispatchMessage("MUTE LOG:" + stringResponse, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected void deliverResponse(NetworkResponse response) {
                requestSucceeded(data, null);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", userAgent);
                return headers;
            }

            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

    }

    private Request getPauseRequest(final RequestData data) {

        String requestUrl;

        if (data.getRequestUrl() != null) {
            requestUrl = data.getRequestUrl();
        } else {
            // Pause URLs take the same inputs as mute URLs.
            requestUrl = requestUrlBuilder.buildPauseUrl(data.getImpressionId(), data.getAdditionalParams(),
                    data.getLongitude(), data.getLatitude(),
                    data.getViewablePortraitAccumulation(),
                    data.getViewableLandscapeAccumulation(),  data.getPortraitAccumulation(),
                    data.getLandscapeAccumulation());
        }
        data.setRequestUrl(requestUrl);

        return new Request<NetworkResponse>(0, requestUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestFailed(data.getRequestId(), error);
                try {
                    if(error.networkResponse != null) {
                        String stringResponse = new String(error.networkResponse.data, "UTF-8");
                        logsDispatcher.dispatchMessage("PAUSE LOG:" + stringResponse, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected void deliverResponse(NetworkResponse response) {

                requestSucceeded(data, null);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", userAgent);
                return headers;
            }

            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

    }

    private Request getSyncRequest(final RequestData data) {

        // Logged each time the request is built, including resends that reuse a stored URL.
        logsDispatcher.dispatchMessage("STARTING SYNC REQUEST", LogLevel.INFO);
        String requestUrl;
        if (data.getRequestUrl() != null) {
            requestUrl = data.getRequestUrl();
        } else {
            // The sync URL pairs the native impression id with the JavaScript impression id, plus
            // the location.
            requestUrl = requestUrlBuilder.buildSyncUrl(data.getImpressionId(), data.getJsImpressionId(), data.getLongitude(), data.getLatitude());
        }
        data.setRequestUrl(requestUrl);


        return new Request(0, requestUrl, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logsDispatcher.dispatchMessage("SYNC FAILED", LogLevel.ERROR);
                requestFailed(data.getRequestId(), error);

                try {
                    if(error.networkResponse != null) {
                        String stringResponse = new String(error.networkResponse.data, "UTF-8");
                        logsDispatcher.dispatchMessage("SYNC LOG:" + stringResponse, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected void deliverResponse(Object response) {
                requestSucceeded(data, null);

            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", userAgent);
                return headers;
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                // Volley runs parseNetworkResponse on a worker thread before delivery, so this
                // line is logged before deliverResponse reports success to the service.
                logsDispatcher.dispatchMessage("SYNC REQUEST SUCCEEDED", LogLevel.INFO);
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

    }

    private Request getViewedRequest(final RequestData data)
    {
        String requestUrl;
        if (data.getRequestUrl() != null) {
            requestUrl = data.getRequestUrl();
        } else {
            // The viewed URL adds the init time and the native flag to the measured time, location
            // and accumulations.
            requestUrl = requestUrlBuilder.buildViewedUrl(data.getImpressionId(), data.getInitTimeMilliseconds(),
                    data.getMeasuredMilliseconds(), data.getLongitude(), data.getLatitude(),
                    data.getViewablePortraitAccumulation(),
                    data.getViewableLandscapeAccumulation(),  data.getPortraitAccumulation(),
                    data.getLandscapeAccumulation(), data.isNative());
        }
        data.setRequestUrl(requestUrl);

        return new Request(0, requestUrl, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                logsDispatcher.dispatchMessage("VIEWED FAILED", LogLevel.ERROR);
                requestFailed(data.getRequestId(), error);

                try {
                    if(error.networkResponse != null) {
                        String stringResponse = new String(error.networkResponse.data, "UTF-8");
                        logsDispatcher.dispatchMessage("VIEWED LOG:" + stringResponse, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected void deliverResponse(Object response) {
                requestSucceeded(data, null);

            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", userAgent);
                return headers;
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
    }


    /**
     * As in the other builders, a stored URL is reused as it is, since it already carries any
     * additional params, and that URL is stored back into the data.
     */
    private Request getVisitRequest(final RequestData data)
    {
        String requestUrl;
        if(data.getRequestUrl() != null) {
            requestUrl = data.getRequestUrl();
        } else {
            // Unlike the other builders, no impression id goes into this URL; the visit response
            // supplies it.
            requestUrl = requestUrlBuilder.buildVisitUrl(data.getApiKey(), data.getWebViewUrl(), data.getMainWindowName(), data.getViewsFoundCount(), data.isJavaScriptEnabled(), data.getLongitude(), data.getLatitude(), data.getTagInfo(), data.getAdditionalParams());
        }
        data.setRequestUrl(requestUrl);
        return new Request<Visit>(0, requestUrl, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logsDispatcher.dispatchMessage("VISIT FAILED", LogLevel.ERROR);
                requestFailed(data.getRequestId(), error);

                try {
                    if(error.networkResponse != null) {
                        String stringResponse = new String(error.networkResponse.data, "UTF-8");
                        logsDispatcher.dispatchMessage("VISIT LOG:" + stringResponse, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected void deliverResponse(Visit response) {
                // A body that could not be parsed is reported through the error listener instead.
                // A null visit reports neither success nor failure to the service, and the visit
                // callback is not called.
                if(response != null) {
                    // The id is copied into the data before success is reported, so the data the
                    // service receives already carries it and later requests built from it can use
                    // it.
                    data.setImpressionId(response.getImpressionId());
                    requestSucceeded(data, response.getImpressionId());
                    logsDispatcher.dispatchMessage("VISIT SUCCEEDED " + data.getViewId(), LogLevel.INFO);
                    logsDispatcher.dispatchMessage("(ID: " + response.getImpressionId() + ")", LogLevel.DEBUG);

                    // The visit callback runs after the service has been told of success.
                    if (visitRequestCallback != null) {
                        visitRequestCallback.visitRequestFinished(response);
                    }
                }

            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", userAgent);
                return headers;
            }

            @Override
            protected Response<Visit> parseNetworkResponse(NetworkResponse response) {

                Visit visit = null;
                // The body is decoded with the platform default charset, while error bodies
                // elsewhere are decoded as UTF-8.
                String mString =  new String(response.data);
                try {
                    // JSONObject throws JSONException for text that is not a JSON object, for
                    // example an empty body.
                    JSONObject jsonResponse = new JSONObject(mString);
                    visit = new Visit(jsonResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // an unparsable body is reported as an error
                    return Response.error(new VolleyError(e.getMessage()));
                }

                // A constructor never yields null, so on this path the visit is always non-null.
                return Response.success(visit, HttpHeaderParser.parseCacheHeaders(response));

            }
        };
    }


    @Override
    public boolean addRequest(BaseRequest request) {

        // The request is not sent here. Its prepared data goes to the service under the add
        // action, and the service decides when sendRequest runs.
        RequestData requestData = request.prepareRequestData();
        Intent intent = new Intent(mContext, RequestService.class);
        intent.setAction("add_requests_to_que");
        intent.putExtra("get_saved_requests_count", requestData);
        mContext.startService(intent);
        logsDispatcher.dispatchMessage("ADDING REQUEST TYPE " + requestData.getRequestType(), LogLevel.DEBUG);
        // Returns true whatever happens to the data after it is handed to the service.
        return true;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // The same handle opened in the constructor; closing it would affect every other user of
        // this manager.
        return mDb;
    }

    @Override
    public LinkedHashMap<Integer, RequestData> getPendingRequests() {
        // The live map, not a copy.
        return offlineRequestsQueue;
    }

    @Override
    public boolean isBootstrapExists() {
        return bootstrapExists;
    }


    @Override
    public void requestFailed(Integer requestId, VolleyError errorMessage) {
        // Only the request id is forwarded; the VolleyError is not put into the intent, so the
        // service receives no error detail.
        Intent intent = new Intent(mContext, RequestService.class);
        intent.setAction("request_sent_failed");
        intent.putExtra("extra_request_id", requestId);
        mContext.startService(intent);
    }

    @Override
    public void requestSucceeded(RequestData data, String impressionId) {
        RequestType request = data.getRequestType();
        logsDispatcher.dispatchMessage("REQUEST " + request + " SENT SUCCESSFULLY ", LogLevel.INFO);
        // Only a visit triggers a callback here, and adId is not checked, so onAdVideoImpression
        // can receive null. Measured and viewed callbacks fire in sendRequest instead.
        if(dvCallback != null) {
            switch (request) {
                case VisitRequest:
                    dvCallback.onAdVideoImpression(adId);
                    break;
                default:
                    break;
            }
        }
        // The whole data is sent back, with its stored URL and, for visits, the impression id set
        // just before.
        Intent intent = new Intent(mContext, RequestService.class);
        intent.setAction("request_sent_successfully");
        intent.putExtra("get_saved_requests_count", data);
        mContext.startService(intent);
    }

    @Override
    public void sendBootstrapRequest(BootstrapRequest request){
        // Bootstrap requests go straight to Volley. They skip the service, so no success or
        // failure is reported for them through requestSucceeded or requestFailed.
        queue.add(request.getRequest());
    }

    @Override
    public void sendRequest(final RequestData requestData) {
        logsDispatcher.dispatchMessage("SENDING REQUEST " + requestData.getRequestType(), LogLevel.INFO);
        // Each type maps to its builder. An unlisted type falls to default, is never sent, and the
        // service hears nothing about it.
        switch (requestData.getRequestType()) {

            case VisitRequest:
                queue.add(getVisitRequest(requestData));
                break;
            case MeasureRequest:
                // The measured callback fires when the request is queued, before the server
                // answers. It fires again each time sendRequest is called for such data.
                if(dvCallback != null && adId != null) {
                    dvCallback.onAdVideoMeasured(adId);
                }
                queue.add(getMeasuredRequest(requestData));
                break;
            case ViewedRequest:
                // Fires at queue time, like the measured callback, even if the viewed request
                // later fails.
                if(dvCallback != null && adId != null) {
                    dvCallback.onAdVideoViewed(adId);
                }
                queue.add(getViewedRequest(requestData));
                break;
            case MuteRequest:
                queue.add(getMuteRequest(requestData));
                break;
            case PauseRequest:
                queue.add(getPauseRequest(requestData));
                break;
            case BucketsRequest:
                queue.add(getBucketsRequest(requestData));
                break;
            case ErrorRequest:
                queue.add(getErrorRequest(requestData));
                break;
            case SyncOperation:
                queue.add(getSyncRequest(requestData));
                break;
            case BucketsVideoRequest:
                queue.add(getBucketsVideoRequest(requestData));
                break;
            default:

                break;
        }

    }

    @Override
    public void setBootstrapReceived() {
        // Same effect as receiving the BOOTSTRAP_RECEIVED broadcast.
        bootstrapExists = true;
    }

    @Override
    public void setDVCallback(String adId, DVCallback dvCallback) {
        // Both are replaced together; passing a null callback stops all ad callbacks from this
        // manager.
        this.dvCallback = dvCallback;
        this.adId = adId;
    }

    @Override
    public void setVisit(Integer visitId, String visitData) {
        // The visit is only logged; neither the id nor the data is stored.
        logsDispatcher.dispatchMessage("VISIT RECEIVED " + visitId + " " + visitData, LogLevel.DEBUG);
    }

    @Override
    public void setVisitRequestCallback(VisitRequestCallback visitRequestCallback) {
        // Replaces any earlier callback; null stops visit notifications.
        this.visitRequestCallback = visitRequestCallback;
    }
}
