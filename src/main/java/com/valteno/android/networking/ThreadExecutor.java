/*
 * A pool of the given number of threads with an unbounded queue. Core threads may time out, so
 * idle threads exit after 60 seconds and are recreated as work arrives.
 */
package com.valteno.android.networking;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool of worker threads.
 */
public class ThreadExecutor extends ThreadPoolExecutor {

    public ThreadExecutor(int threads) {
        super(threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }
}
