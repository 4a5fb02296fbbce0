package unnamed;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Tracks one WebView. The page turns it on through the view's cookie (a level and the share of
 * the view that must be visible) and off again; while on, it reports the view's frame, its page
 * loads and its zoom as events, and tells the controller's page and navigation listeners.
 */
class WebViewTracker
{
    private final EventBuilder event;
    private final ZoomUpdater zoomUpdater;
    private final WebViewReporter reporter;
    private final FrameInfo frameInfo;
    private final TaskScheduler executor;
    private final TrackingController controller;
    private final WeakRef<WebView> webView;
    private final SdkCookieManager cookies;
    private final String cookieName;
    private final boolean autoTrack;
    private volatile boolean active;
    private int visiblePercent = 50;

    WebViewTracker(SdkConfig config, EventBuilder event, ZoomUpdater zoomUpdater, WebViewHost webViewHost, WebViewReporter reporter,
                   FrameInfo frameInfo, TaskScheduler executor, TrackingController controller, Activity activity, WebView webView,
                   SdkCookieManager cookies, String cookieName, boolean autoTrack)
    {
        this.event = event;
        this.zoomUpdater = zoomUpdater;
        this.reporter = reporter;
        this.frameInfo = frameInfo;
        this.executor = executor;
        this.controller = controller;
        this.webView = new WeakRef<WebView>(webView);
        this.cookies = cookies;
        this.cookieName = cookieName;
        this.autoTrack = autoTrack;
        zoomUpdater.setTracker(this);
    }

    EventBuilder getEvent()
    {
        return this.event;
    }

    boolean isActive()
    {
        return this.active;
    }

    /** The share of the view, in percent, that counts as visible. */
    void setScale(int percent)
    {
        this.visiblePercent = percent;
    }

    void activate(final int level)
    {
        this.active = true;
        this.executor.executeOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                WebView view = webView.get();
                if (view != null)
                {
                    reporter.report(event.build("start", cookieName + ",level=" + level + ",visible=" + visiblePercent
                            + ",auto=" + (autoTrack ? 1 : 0) + "," + frameInfo.describe(view) + ",zoom=" + zoomUpdater.getScale()));
                }
            }
        });
    }

    void deactivate()
    {
        if (this.active)
        {
            this.active = false;
            this.reporter.report(this.event.build("stop", this.cookieName));
            // back to waiting for the page
            this.cookies.storeCookie(this.cookieName, "-2");
        }
    }

    void onZoom(float scale)
    {
        if (this.active)
        {
            this.reporter.report(this.event.build("zoom", this.cookieName + ",scale=" + scale));
        }
    }

    void onPageChanged(String url, boolean loaded)
    {
        if (!this.active)
        {
            return;
        }
        this.reporter.report(this.event.build(loaded ? "load" : "loading", this.cookieName + ",url=" + url));
        if (loaded && this.controller.pageEventSource != null)
        {
            this.controller.pageEventSource.fire(url);
        }
        else if (!loaded && this.controller.navigationTracker != null)
        {
            this.controller.navigationTracker.fire(url);
        }
    }
}
