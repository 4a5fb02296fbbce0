/*
 * Builds the SDK's components, one package-private method per component, so the core gets all of
 * its objects from one place. Each method passes its arguments straight to that component's
 * constructor and caches nothing, so every call returns a new instance. The caller decides the
 * order of creation. Most components take a config and a task scheduler, so those must exist
 * first. The cookie store wraps a web view host that must already be built.
 */
package unnamed;

import android.app.Activity;
import android.webkit.WebView;

class ComponentFactory
{
    /**
     * The reporter combines the dispatcher, sender and clock, so those must be built first; the
     * core's wiring step creates all three just before this call.
     */
    WebViewReporter createReporter(SdkConfig config, TaskScheduler executor, EventDispatcher eventDispatcher, EventSender eventSender, Clock clock, WebViewHost webViewHost)
    {
        return new WebViewReporter(config, executor, eventDispatcher, eventSender, clock, webViewHost);
    }

    /**
     * The sender gets the shared tracking settings and the queue it works with, so the queue must
     * be created before it.
     */
    EventSender createEventSender(TrackingSettings trackingConfig, EventQueue eventQueue)
    {
        return new EventSender(trackingConfig, eventQueue);
    }

    /**
     * The zoom updater receives the poller that drives it; the core builds that poller for the
     * same web view just before this call.
     */
    ZoomUpdater createZoomUpdater(SdkConfig config, TaskScheduler executor, WebViewHost webViewHost, WebViewPoller poller, WebView webView)
    {
        return new ZoomUpdater(config, executor, webViewHost, poller, webView);
    }

    WebViewPoller createPoller(SdkConfig config, TaskScheduler executor, WebView webView)
    {
        return new WebViewPoller(config, executor, webView);
    }

    /**
     * Returns the bridge typed as the cookie interface, so cookie callers depend only on read,
     * write and clear by URL.
     */
    CookieStore2 createCookieStore(WebViewHost webViewHost)
    {
        return new CookieBridge(webViewHost);
    }

    SdkCookieManager createCookieManager(SdkConfig config, CookieStore2 cookieStore, SessionStore sessionStore)
    {
        return new SdkCookieManager(config, cookieStore, sessionStore);
    }

    TrackingController createController(SdkConfig config, TrackingSettings trackingConfig, TaskScheduler executor, SessionStore sessionStore)
    {
        return new TrackingController(config, trackingConfig, executor, sessionStore);
    }

    SessionStore createSessionStore(SdkConfig config, TaskScheduler executor, WebViewHost webViewHost)
    {
        return new SessionStore(config, executor, webViewHost);
    }

    /**
     * The scale is passed in as a plain float, so the frame info gets the value current at
     * creation; the core reads it from the page scanner.
     */
    FrameInfo createFrameInfo(SdkConfig config, WebViewHost webViewHost, float scale)
    {
        return new FrameInfo(config, webViewHost, scale);
    }

    Lifecycle createLifecycle(SdkConfig config, TrackingSettings trackingConfig, TaskScheduler executor, TrackingController sessionController, WebViewHost webViewHost)
    {
        return new Lifecycle(config, trackingConfig, executor, sessionController, webViewHost);
    }

    /**
     * Takes no inputs, and the config it returns is the first object the core creates; nearly
     * every other method here needs it.
     */
    SdkConfig createConfig()
    {
        return new SdkConfig();
    }

    EventQueue createEventQueue(SdkConfig config, TaskScheduler executor, TrackingController sessionController, PageScanner pageScanner)
    {
        return new EventQueue(config, executor, sessionController, pageScanner);
    }

    EventDispatcher createEventDispatcher(SdkConfig config, TaskScheduler executor)
    {
        return new EventDispatcher(config, executor);
    }

    /**
     * The scheduler is built from the activity registry and app state, so both must exist before
     * it; the session store and controller are then built on this scheduler.
     */
    TaskScheduler createExecutor(ActivityRegistry activityRegistry, AppState appState)
    {
        return new TaskScheduler(activityRegistry, appState);
    }

    ViewRegistry createViewRegistry(final TaskScheduler executor, final WebViewHost webViewHost)
    {
        return new ViewRegistry(executor, webViewHost);
    }

    AppState createAppState(SdkConfig config)
    {
        return new AppState(config);
    }

    /**
     * Takes thirteen collaborators; cookieName is the per-view cookie key chosen by the core, and
     * autoTrack is the auto-discovery flag from the tracking settings.
     */
    WebViewTracker createWebViewTracker(SdkConfig config, EventBuilder pageEvent, ZoomUpdater zoomUpdater, WebViewHost webViewHost, WebViewReporter webViewReporter, FrameInfo frameInfo, TaskScheduler executor, TrackingController sessionController, Activity activity, WebView webView, SdkCookieManager sdkCookies, String cookieName, boolean autoTrack)
    {
        return new WebViewTracker(config, pageEvent, zoomUpdater, webViewHost, webViewReporter, frameInfo, executor, sessionController, activity, webView, sdkCookies, cookieName, autoTrack);
    }

    PageEventSource createPageEventSource(SdkConfig config, TaskScheduler executor)
    {
        return new PageEventSource(config, executor);
    }

    TrackingSettings createTrackingSettings()
    {
        return new TrackingSettings();
    }

    WebViewHost createWebViewHost(SdkConfig config)
    {
        return new WebViewHost(config);
    }

    ActivityRegistry createActivityRegistry()
    {
        return new ActivityRegistry();
    }

    EventBuilder createEventBuilder(SdkConfig config)
    {
        return new EventBuilder(config);
    }

    NavigationTracker createNavigationTracker(SdkConfig config, TaskScheduler executor)
    {
        return new NavigationTracker(config, executor);
    }

    Clock createClock()
    {
        return new Clock();
    }

    PageScanner createPageScanner(TaskScheduler executor)
    {
        return new PageScanner(executor);
    }
}
