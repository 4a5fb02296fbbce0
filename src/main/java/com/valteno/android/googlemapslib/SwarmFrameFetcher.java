/*
 * Fetches the valid frame times for one or more comma-separated products from the tile server and
 * reports them as a FrameSet. run() starts an asynchronous OkHttp request, and its callback parses
 * the JSON into one time list per product. deliverResult then passes the set or an error to a
 * weakly held SwarmLoadListener, so the fetcher does not keep that listener alive.
 */
package com.valteno.android.googlemapslib;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valteno.android.networking.ApiCallback;

class SwarmFrameFetcher implements Runnable {
    private WeakReference<SwarmLoadListener> listenerRef;
    private Call call;
    private String url;
    private String[] products;
    private boolean success;

    public SwarmFrameFetcher(SwarmLoadListener listener, String products) {
        this.listenerRef = new WeakReference<>(listener);
        // The same comma-separated string goes into the URL unchanged and is split here to know
        // which JSON keys to read.
        this.products = products.split(",");
        String format = "%s/swarmweb/valid_frames?products=%s&format=json";
        this.url = String.format(format, WDTSwarmManager.getInstance().getBaseUrl(), products);
    }

    @Override
    public void run() {
        // Reset before each fetch because deliverResult chooses the success or the error callback
        // from this flag.
        success = false;
        fetchFrames();
    }

    private void fetchFrames() {
        OkHttpClient client = WDTSwarmManager.getInstance().getHttpClient();
        Request.Builder builder = new Request.Builder().url(url);

        ApiCallback callback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                parseFrames(body);
            }

            @Override
            public void onFailure(Call call, Response response, IOException e) {
                String error = e.getLocalizedMessage();
                deliverResult(null, error);
            }
        };

        call = client.newCall(builder.build());
        call.enqueue(callback);
    }

    private void parseFrames(byte[] body) {
        FrameSet frameSet = null;
        String error = null;

        try {
            // Parse response
            String json = new String(body);
            JSONObject object = new JSONObject(json);

            // Frame times
            frameSet = new FrameSet();
            for (int i = 0; i < products.length; i++) {
                // Every requested product must be a key holding an array; a missing one throws,
                // and the whole fetch becomes an error.
                JSONArray times = object.getJSONArray(products[i]);
                List<String> frameTimes = new ArrayList<>();
                for (int j = 0; j < times.length(); j++) {
                    frameTimes.add(times.getString(j));
                }
                frameSet.addProduct(products[i], frameTimes);
            }

            success = true;
        } catch (JSONException jex) {
            error = jex.getLocalizedMessage();
            frameSet = null;
        }

        deliverResult(frameSet, error);
    }

    protected void deliverResult(FrameSet frameSet, String error) {
        // An empty frame set with no error delivers nothing, and a cancelled call suppresses
        // delivery entirely.
        boolean hasObjects = (frameSet != null && !frameSet.isEmpty()) || error != null;
        if (!isCancelled() && hasObjects) {
            // Dropping the call makes isCancelled report false afterwards.
            call = null;
            SwarmLoadListener listener = listenerRef.get();
            if (listener != null) {
                if (success) {
                    listener.onFramesLoaded(frameSet);
                } else {
                    listener.onLoadError(error);
                }
            }
        }
    }

    public boolean isCancelled() {
        return (call != null) ? call.isCanceled() : false;
    }
}
