/*
 * Static helpers around OkHttp. They build a request whose map entries become query parameters and
 * whose body, if any, makes it a POST, and they make a client that sets User-Agent on every call.
 * They also turn a failed response or an exception into a short message, and cancel a call.
 */
package com.valteno.android.networking;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds requests and clients, and turns failed calls into readable messages.
 */
public class NetworkErrors {

    public static Request buildRequest(String url, Map<String, String> headers, RequestBody body) {
        // The loaders' "headers" are the request's query parameters.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        // Each entry is URL-encoded onto the query, so {"lat": "35"} on /x gives /x?lat=35;
        // HttpUrl.get throws IllegalArgumentException on a malformed url.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                query.addQueryParameter(header.getKey(), header.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(query.build());
        // Without a body, the builder's default GET is kept.
        if (body != null) {
            builder.post(body);
        }
        return builder.build();
    }

    public static OkHttpClient createClient(final String userAgent) {
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
                    }
                })
                .build();
    }

    public static String getErrorMessage(Response response, IOException e) {
        // An HTTP failure takes precedence over the exception: 404 with "Not Found" gives "HTTP
        // 404 Not Found", and an empty message gives just "HTTP 404".
        if (response != null && !response.isSuccessful()) {
            return "HTTP " + response.code() + (response.message().isEmpty() ? "" : " " + response.message());
        }
        if (e != null) {
            // Falls back to the exception's class name, such as "SocketTimeoutException", when it
            // has no message; the result is null when neither case applies.
            return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getClass().getSimpleName();
        }
        return null;
    }

    public static String fromResponse(Response response, IOException e) {
        return getErrorMessage(response, e);
    }

    public static void cancel(Call call) {
        // Null is accepted, so callers may cancel before their first request.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }
}
