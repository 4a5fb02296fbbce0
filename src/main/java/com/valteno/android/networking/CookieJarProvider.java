/*
 * Lazily creates one app-wide cookie jar, backed by a java.net CookieManager with the default
 * in-memory store, that accepts cookies only from the server that set them.
 */
package com.valteno.android.networking;

import java.net.CookieManager;
import java.net.CookiePolicy;

import okhttp3.CookieJar;
import okhttp3.JavaNetCookieJar;

/**
 * One in-memory cookie jar for the app.
 */
public class CookieJarProvider {

    private static CookieJar cookieJar;

    public static synchronized CookieJar getCookieJar() {
        if (cookieJar == null) {
            cookieJar = new JavaNetCookieJar(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        }
        return cookieJar;
    }
}
