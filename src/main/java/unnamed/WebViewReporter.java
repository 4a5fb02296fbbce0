/*
 * Queues events through the sender and, while started, drains it at a fixed rate on the
 * scheduler's background thread. Each flush takes all queued events and hands them, with the
 * clock's current time and the WebView cookie manager, to the dispatcher. stop cancels the
 * repeating flush and then flushes once on the calling thread.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

/** While started, hands the trackers' queued events to the page at a steady rate. */
class WebViewReporter
{
    private final SdkConfig config;
    private final TaskScheduler executor;
    private final EventDispatcher dispatcher;
    private final EventSender sender;
    private final Clock clock;
    private final WebViewHost webViewHost;
    /**
     * Null while stopped; start and stop hold the lock to check and set it.
     */
    private ScheduledFuture flushTask;

    WebViewReporter(SdkConfig config, TaskScheduler executor, EventDispatcher dispatcher, EventSender sender, Clock clock, WebViewHost webViewHost)
    {
        this.config = config;
        this.executor = executor;
        this.dispatcher = dispatcher;
        this.sender = sender;
        this.clock = clock;
        this.webViewHost = webViewHost;
    }

    synchronized void start()
    {
        // Only one repeating flush runs, however often start is called.
        if (this.flushTask == null)
        {
            this.flushTask = this.executor.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    flush();
                }
            }, 0, this.config.reportPeriodMs);
        }
    }

    synchronized void stop()
    {
        if (this.flushTask != null)
        {
            this.flushTask.cancel(false);
            this.flushTask = null;
        }
        // Runs even when never started, so events queued before a stop are still handed on.
        flush();
    }

    void report(String event)
    {
        this.sender.send(event);
    }

    private void flush()
    {
        List<String> events = this.sender.takeAll();
        // An empty drain sends nothing.
        if (!events.isEmpty())
        {
            this.dispatcher.dispatch(events, this.clock.now(), this.webViewHost.getCookieManager());
        }
    }
}
