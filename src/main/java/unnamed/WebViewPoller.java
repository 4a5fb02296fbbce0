/*
 * Watches one web view through a weak reference and reports load and zoom changes to a
 * ZoomUpdater. setZoomUpdater must be called before polling starts, since every report
 * dereferences it. startPolling schedules a periodic poll, for non-primary views only, that reads
 * load progress on the UI thread. It also installs a pre-draw listener that reads the scale on
 * each draw. Both checks are throttled by MIN_POLL_GAP_MS, and reports are posted to the
 * scheduler. Once the view is collected, the next check stops polling; release also clears both
 * references.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.webkit.WebView;

import java.util.concurrent.ScheduledFuture;

class WebViewPoller
{
    private ZoomUpdater zoomUpdater;
    private ScheduledFuture pollTask;

    private final TaskScheduler scheduler;
    private final SdkConfig settings;

    private final WeakRef<WebView> webViewRef;
    private final WeakRef<ViewTreeObserver> observerRef;

    private static String TAG = "WebViewPollingManager";
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private float lastScale;
    private long lastPollTime;
    private long lastScaleCheck;

    WebViewPoller(SdkConfig settings, TaskScheduler scheduler, WebView webView)
    {
        this.settings = settings;
        this.scheduler = scheduler;

        this.webViewRef = new WeakRef<WebView>(webView);
        // The observer is captured once at construction; the isAlive checks below skip it once it
        // is no longer valid.
        this.observerRef = new WeakRef<ViewTreeObserver>(webView.getViewTreeObserver());

        // Starting at 0 means the first non-zero scale read counts as a change and is reported.
        this.lastScale = 0;
        // Both timestamps start at construction, so neither a poll nor a scale check runs during
        // the first MIN_POLL_GAP_MS.
        this.lastPollTime = System.currentTimeMillis();
        this.lastScaleCheck = this.lastPollTime;
    }

    private void sendZoom(float scale)
    {
        this.zoomUpdater.updateScale(scale);
    }

    private void postScaleUpdate(final float scale)
    {
        Runnable zoomEventTask = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    sendZoom(scale);
                }
                catch(Exception e)
                {
                }
            }
        };
        this.scheduler.execute(zoomEventTask);
    }

    private void resetZoom()
    {
        this.zoomUpdater.onPageLoaded();
    }

    private void flushZoom()
    {
        this.zoomUpdater.onPageLoading();
    }

    private void scheduleReset()
    {
        this.scheduler.execute(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    resetZoom();
                }
                catch(Exception e)
                {
                }
            }
        });
    }

    private void scheduleFlush()
    {
        this.scheduler.execute(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    flushZoom();
                }
                catch(Exception e)
                {
                }
            }
        });
    }

    /* package */ void poll()
    {
        long time = System.currentTimeMillis();

        // With a period of 500 and a gap of 100, scheduled polls normally pass; the gap drops only
        // calls that arrive less than 100 apart.
        if (time - this.lastPollTime >= TimingConstants.MIN_POLL_GAP_MS)
        {
            this.lastPollTime = time;

            final WebView view = this.webViewRef.get();
            if (view == null)
            {
                this.stopPolling();
            }
            else
            {
                scheduler.executeOnUi(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int progress = view.getProgress();

                        // A drop below 100 after the updater was loaded means a new page is
                        // loading; reaching 100 while not loaded means loading finished. Steady
                        // states send nothing.
                        if (zoomUpdater.isLoaded() && progress < 100)
                        {
                            scheduleFlush();
                        }
                        else if (!zoomUpdater.isLoaded() && progress == 100)
                        {
                            scheduleReset();
                        }
                    }
                });
            }
        }
    }

    void setZoomUpdater(ZoomUpdater zoomUpdater)
    {
        this.zoomUpdater = zoomUpdater;
    }

    /**
     * A primary view gets only the pre-draw listener; other views also get the periodic poll,
     * created only while pollTask is null. If the view is gone, nothing is done.
     */
    void startPolling(boolean isPrimaryView)
    {
        WebView view = this.webViewRef.get();

        if (view == null)
        {
            return;
        }

        if (!isPrimaryView && this.pollTask == null)
        {
            this.pollTask = this.scheduler.schedule(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            poll();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                },
                0,
                TimingConstants.POLL_PERIOD_MS
            );
        }

        // Set pre draw listener to detect zoom level change
        if (this.preDrawListener == null)
        {
            this.preDrawListener = new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    checkScaleChange();
                    // Returning true lets the draw proceed.
                    return true;
                }
            };
        }

        if (this.observerRef != null)
        {
            ViewTreeObserver observer = this.observerRef.get();
            if (observer != null && observer.isAlive())
            {
                // Removing before adding keeps repeated startPolling calls from registering the
                // same listener twice.
                observer.removeOnPreDrawListener(this.preDrawListener);
                observer.addOnPreDrawListener(this.preDrawListener);
            }
        }
    }

    /* package */ void checkScaleChange()
    {
        WebView view = this.webViewRef.get();

        if (view == null)
        {
            this.stopPolling();
            return;
        }
        long time = System.currentTimeMillis();

        // Throttled like poll: a scale change at 50 after the last check is skipped and read at
        // the first draw 100 or more after it.
        if (time - this.lastScaleCheck >= TimingConstants.MIN_POLL_GAP_MS)
        {
            this.lastScaleCheck = time;
            float scale = view.getScale();
            if (this.lastScale != scale)
            {
                // The new scale is posted and remembered, so drawing at an unchanged scale posts
                // nothing.
                postScaleUpdate(scale);
                this.lastScale = scale;
            }
        }
    }

    /**
     * Cancels with interruption and clears pollTask so a later startPolling can schedule again;
     * the listener is removed only while the observer is still alive.
     */
    void stopPolling()
    {
        if (this.pollTask != null)
        {
            this.pollTask.cancel(true);
            this.pollTask = null;
        }

        // Remove scale change detection listener
        if (this.observerRef != null)
        {
            ViewTreeObserver observer = this.observerRef.get();
            if (observer != null && observer.isAlive())
            {
                observer.removeOnPreDrawListener(this.preDrawListener);
            }
        }
    }

    /**
     * Stops only the periodic poll; the pre-draw listener stays registered.
     */
    void cancelPoll()
    {
        if (this.pollTask != null)
        {
            this.pollTask.cancel(true);
            this.pollTask = null;
        }
    }

    /**
     * Clearing the weak references means any later check finds no view and only calls stopPolling.
     */
    void release()
    {
        this.stopPolling();

        if (this.webViewRef != null)
        {
            this.webViewRef.clear();
        }

        if (this.observerRef != null)
        {
            this.observerRef.clear();
        }

    }
}
