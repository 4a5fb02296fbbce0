package unnamed;

import android.webkit.WebView;

/**
 * Keeps a tracked WebView's zoom and load state as its poller sees them, and tells the view's
 * tracker. It starts the poller once it is the poller's listener.
 */
class ZoomUpdater
{
    private final TaskScheduler executor;
    private final WeakRef<WebView> webView;
    private WebViewTracker tracker;
    private volatile float scale;
    private volatile boolean loaded;

    ZoomUpdater(SdkConfig config, TaskScheduler executor, WebViewHost webViewHost, WebViewPoller poller, WebView webView)
    {
        this.executor = executor;
        this.webView = new WeakRef<WebView>(webView);
        poller.setZoomUpdater(this);
        poller.startPolling(false);
    }

    void setTracker(WebViewTracker tracker)
    {
        this.tracker = tracker;
    }

    void updateScale(float scale)
    {
        this.scale = scale;
        if (this.tracker != null)
        {
            this.tracker.onZoom(scale);
        }
    }

    float getScale()
    {
        return this.scale;
    }

    void onPageLoaded()
    {
        this.loaded = true;
        tellTracker(true);
    }

    void onPageLoading()
    {
        this.loaded = false;
        tellTracker(false);
    }

    boolean isLoaded()
    {
        return this.loaded;
    }

    private void tellTracker(final boolean loaded)
    {
        // the page's URL is read on the UI thread, as WebView asks
        this.executor.executeOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                WebView view = webView.get();
                if (view != null && tracker != null)
                {
                    tracker.onPageChanged(view.getUrl(), loaded);
                }
            }
        });
    }
}
