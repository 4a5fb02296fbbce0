package com.valteno.android.host;

import org.robolectric.shadows.ShadowLooper;

import okhttp3.OkHttpClient;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's background work (network answers, worker threads) comes
 * in, until the condition holds or five seconds have passed.
 */
public class MainLooper {

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper until the client's calls are answered, then runs what they handed it. */
    public static void idleUntilAnswered(OkHttpClient client) throws InterruptedException {
        idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }
}
