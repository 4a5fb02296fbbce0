package com.valteno.android.networking;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the app on every call of the client it is added to.
 */
public class AuthInterceptor implements Interceptor {

    private final String appName;

    public AuthInterceptor(String appName) {
        this.appName = appName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (appName == null) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().header("User-Agent", appName).build());
    }
}
