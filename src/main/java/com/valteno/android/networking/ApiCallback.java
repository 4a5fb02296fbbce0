/*
 * Adapts OkHttp's two callbacks into onSuccess and a three-argument onFailure. The body is read
 * and the response closed on the callback thread, and only the result is delivered. Delivery is
 * posted to the main looper when the constructor asks for it and the caller isn't already on the
 * main thread. A non-2xx response still has its body read, and its failure carries both the
 * response and an IOException naming its code.
 */
package com.valteno.android.networking;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback that reads the whole body and reports success (a 2xx response) or failure,
 * on the main thread when asked to.
 */
public abstract class ApiCallback implements Callback {

    private final boolean callOnMainThread;

    public ApiCallback(boolean callOnMainThread) {
        this.callOnMainThread = callOnMainThread;
    }

    public abstract void onSuccess(Call call, Response response, byte[] body);

    public abstract void onFailure(Call call, Response response, IOException e);

    @Override
    public void onFailure(final Call call, final IOException e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(call, null, e);
            }
        });
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        byte[] bytes = null;
        IOException error = null;
        try {
            // The body is read before success is decided, so error responses are consumed too; a
            // missing body counts as empty.
            bytes = response.body() != null ? response.body().bytes() : new byte[0];
            if (!response.isSuccessful()) {
                error = new IOException("HTTP " + response.code() + " " + response.message());
            }
        } catch (IOException e) {
            error = e;
        } finally {
            // Closed in every case, so the connection is released even when reading fails;
            // subclasses must not read the response body again.
            response.close();
        }
        final byte[] body = bytes;
        final IOException failure = error;
        deliver(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    onSuccess(call, response, body);
                } else {
                    onFailure(call, response, failure);
                }
            }
        });
    }

    private void deliver(Runnable runnable) {
        // Runs inline when already on the main thread, with no extra hop; otherwise a new Handler
        // posts it.
        if (callOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
