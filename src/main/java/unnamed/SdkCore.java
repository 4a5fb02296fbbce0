/*
 * Owns the SDK's component graph and the steps that attach web views to it. The constructor builds
 * the config, settings, app state, host, activity registry, scheduler, session store, controller
 * and lifecycle, and starts discovery if tracking is enabled. The event, reporting and scanning
 * parts are built later by wireComponents, which setTrackingActive runs while the debug flag is
 * still false. Cookie handling is created on the first call that turns tracking on, and
 * trackWebView needs it. attachWebView therefore turns tracking on before tracking a view.
 * Discovery walks the current activity's views and attaches any untracked web view; stopAll tears
 * everything down and ignores failures.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Iterator;

final class SdkCore
{
    ComponentFactory factory;
    ViewRegistry viewRegistry;
    TaskScheduler executor;
    SessionStore sessionStore;
    EventQueue eventQueue;
    EventDispatcher eventDispatcher;
    PageScanner pageScanner;
    EventSender eventSender;
    Clock clock;
    WebViewReporter webViewReporter;
    PageEventSource pageEventSource;
    NavigationTracker navigationTracker;
    TrackingController sessionController;
    SdkCookieManager sdkCookies;
    SdkConfig config;
    TrackingSettings trackingConfig;
    AppState appState;
    WebViewHost webViewHost;
    ActivityRegistry activityRegistry;
    Lifecycle lifecycle;

    SdkCore(ComponentFactory factory, Context context)
    {
        // The context is cast to Application for callback registration, so passing a
        // non-application context throws ClassCastException here.
        Application application = (Application)context;

        this.factory = factory;
        this.config = factory.createConfig();
        this.trackingConfig = factory.createTrackingSettings();
        this.appState = factory.createAppState(this.config);
        this.webViewHost = factory.createWebViewHost(this.config);
        this.activityRegistry = factory.createActivityRegistry();
        this.activityRegistry.setContext(context);
        this.activityRegistry.registerCallbacks(application);
        // The scheduler needs the registry and app state, and the session store and controller
        // need the scheduler, so this order is fixed.
        this.executor = factory.createExecutor(this.activityRegistry,this.appState);
        this.sessionStore = factory.createSessionStore(this.config, this.executor, this.webViewHost);
        this.sessionController = factory.createController(this.config, this.trackingConfig, this.executor, this.sessionStore);

        this.lifecycle = factory.createLifecycle(this.config, this.trackingConfig, this.executor, this.sessionController, this.webViewHost);
        // The lifecycle is started before the enabled check, so it runs whether or not discovery
        // starts.
        this.lifecycle.start();

        if (this.trackingConfig.isEnabled())
        {
            startDiscovery();
        }
    }

    final AppState getAppState()
    {
        return this.appState;
    }

    /**
     * The type argument is stored as the session id and url as the view name. The event takes the
     * queue's session info, so eventQueue must already exist. It also copies the current privacy
     * and stopped flags.
     */
    EventBuilder createEvent(String type, String url)
    {
        EventBuilder event = this.factory.createEventBuilder(this.config);

        event.setSessionId(type);
        event.setViewName(url);
        event.setSessionInfo(this.eventQueue.getSessionInfo());
        event.setPrivacyMode(this.trackingConfig.isPrivacyMode());
        event.setStopped(this.trackingConfig.isStopped());

        return event;
    }

    /**
     * Turning tracking on first ensures the cookie manager exists before trackWebView writes the
     * view's cookie; a view already in the session store is not tracked again.
     */
    void attachWebView(WebView view, Activity activity)
    {
        setTrackingActive(true);

        if (!this.sessionStore.isTracked(view))
        {
            trackWebView(view, activity);
        }
    }

    void excludeId(String id)
    {
        this.sessionController.excludeId(id);
    }

    /**
     * While the debug flag is false, each call rebuilds the wired components and re-registers the
     * lifecycle and scan tasks. The flag is set to true further down, so later calls skip this
     * block.
     */
    void setTrackingActive(boolean on)
    {
        if (!this.trackingConfig.isDebug())
        {
            wireComponents();
            this.appState.setLifecycleTask(this.lifecycle.createLifecycleTask());
            this.appState.setScanTask(this.sessionStore.createScanTask());
        }

        // Stays 0 unless this call created the cookie manager. It matters only after the first
        // call, because the first call goes to onBackground instead.
        int refreshInitialization = 0;

        if (on)
        {
            this.webViewReporter.start();
            this.trackingConfig.setConsentGiven(true);

            // The cookie manager is built once. It prunes old SDK cookies, registers its refresh
            // task and is handed to the controller, which immediately pushes session state to the
            // queue.
            if (this.sdkCookies == null)
            {
                this.sdkCookies = this.factory.createCookieManager(
                        this.config,
                        this.factory.createCookieStore(this.webViewHost),
                        this.sessionStore);

                this.sdkCookies.initialize();

                this.appState.setCookieTask(this.sdkCookies.createRefreshTask());

                this.sessionController.setCookieManager(this.sdkCookies);

                refreshInitialization = 1;
            }
        }
        else
        {
            this.webViewReporter.stop();
        }

        // The first call marks setup as done and lets the controller start the timers the settings
        // allow. A later call that just created the cookie manager asks the controller to start
        // only the cookie task.
        if (!this.trackingConfig.isDebug())
        {
            this.trackingConfig.setDebug(true);
            this.sessionController.onBackground();
        }
        else if (on && refreshInitialization == 1)
        {
            this.sessionController.refreshTracking();
        }
    }

    /**
     * The discovery task is registered once and reused; onForeground starts it only when tracking
     * is enabled and not stopped.
     */
    void startDiscovery()
    {
        if (!this.appState.hasDiscoveryTask())
        {
            this.appState.setDiscoveryTask(createDiscoveryTask());
        }

        this.sessionController.onForeground();
    }

    /**
     * Each view gets its own cookie, cs_ plus a new id, seeded with "-2" so the refresh task
     * leaves its tracker idle. The same name goes to the tracker and to the session store, which
     * is how restoreState finds the tracker later.
     */
    void trackWebView(WebView view, Activity activity)
    {
        WeakRef<View> viewRef = this.activityRegistry.wrapView(view);
        WeakRef<Activity> activityRef = this.activityRegistry.wrapActivity(activity);
        String name = this.webViewHost.getViewName((View) view);

        // "-2" is the initial value of the web view's cookie.
        String cookieName = "cs_" + this.webViewHost.nextViewId();

        this.sdkCookies.storeCookie(cookieName, "-2");

        EventBuilder pageEvent = createEvent(this.trackingConfig.getSessionId(), name);

        // createTracker reads the page scanner's scale, so wireComponents must have run first.
        FrameInfo frameInfo = createTracker();
        WebViewPoller poller = this.factory.createPoller(this.config, this.executor, view);
        ZoomUpdater zoomUpdater = this.factory.createZoomUpdater(this.config, this.executor, this.webViewHost, poller, view);

        WebViewTracker webViewTracker = this.factory.createWebViewTracker(
            this.config,
            pageEvent,
            zoomUpdater,
            this.webViewHost,
            this.webViewReporter,
            frameInfo,
            this.executor,
            this.sessionController,
            activity,
            view,
            this.sdkCookies,
            cookieName,
            this.trackingConfig.isAutoDiscovery());

        this.sessionStore.addTracker(activityRef, viewRef, webViewTracker, cookieName);
    }

    void includeId(String id)
    {
        this.sessionController.includeId(id);
    }

    /**
     * The flag is stored even when discovery cannot be enabled. With "1" only the paused check can
     * refuse, since the other checks apply to the "2_" prefix. On success the session id becomes
     * "1" and discovery starts.
     */
    void setDiscoveryEnabled(boolean v)
    {
        this.trackingConfig.setAutoDiscovery(v);

        if (canEnableDiscovery("1"))
        {
            this.trackingConfig.setEnabled(true);
            this.trackingConfig.setManualTracking(true);
            this.trackingConfig.setSessionId("1");

            startDiscovery();
        }
    }

    Runnable createDiscoveryTask()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    discoverWebViews();
                }
                catch (Exception e)
                {
                }
            }
        };
    }

    /**
     * Checks run in order. Paused always refuses. For the "2_" prefix, a session id of exactly
     * "1", or one already starting with "2_", also refuses. Any other combination returns true.
     */
    boolean canEnableDiscovery(String prefix)
    {
        String sessionId = this.trackingConfig.getSessionId();

        if (this.trackingConfig.isPaused())
        {
            // noinspection all
            Log.w("Core", "WebSDK Warning: Auto discovery cannot be used along with manual tracking. Auto-discovery through discoverAndTrackWebViewNames is therefore disabled.");
            return false;
        }
        else if (prefix.equals("2_") && sessionId.equals("1"))
        {
            // noinspection all
            Log.w("Core", "WebSDK Warning: discoverAndTrackWebViewNames is not used as auto-discovery as discoverAndTrackWebView is already enabled.");
            return false;
        }
        else if (prefix.equals("2_") && sessionId.startsWith("2_"))
        {
            // noinspection all
            Log.w("Core", "WebSDK Warning: discoverAndTrackWebViewNames is not used as it has already been called before.");
            return false;
        }

        return true;
    }

    /**
     * Every call creates fresh instances and overwrites the fields. The host gets the scanner and
     * view registry before the queue is built with that same scanner. The session id is then
     * reloaded from the host for the stored context, and the new queue, page source and navigation
     * tracker are handed to the controller.
     */
    void wireComponents()
    {
        this.viewRegistry = this.factory.createViewRegistry(this.executor, this.webViewHost);
        this.eventDispatcher = this.factory.createEventDispatcher(this.config, this.executor);

        this.pageScanner = this.factory.createPageScanner(this.executor);

        this.webViewHost.setPageScanner(this.pageScanner);
        this.webViewHost.setViewRegistry(this.viewRegistry);

        this.eventQueue = this.factory.createEventQueue(this.config, this.executor, this.sessionController, this.pageScanner);
        this.eventSender = this.factory.createEventSender(this.trackingConfig, this.eventQueue);
        this.clock = this.factory.createClock();
        this.webViewReporter = this.factory.createReporter(this.config, this.executor, this.eventDispatcher, this.eventSender, this.clock, this.webViewHost);
        this.pageEventSource = this.factory.createPageEventSource(this.config, this.executor);
        this.navigationTracker = this.factory.createNavigationTracker(this.config, this.executor);

        this.trackingConfig.setSessionId(this.webViewHost.loadSessionId(this.activityRegistry.getContext()));

        this.sessionController.setEventQueue(this.eventQueue);
        this.sessionController.setPageEventSource(this.pageEventSource);
        this.sessionController.setNavigationTracker(this.navigationTracker);
    }

    FrameInfo createTracker()
    {
        return this.factory.createFrameInfo(this.config, this.webViewHost, this.pageScanner.getScale());
    }

    /**
     * Returns early without a current activity or root view. Each web view found under the root,
     * with the configured URLs passed to the search, is attached unless its weak reference is
     * already in the session store. The found set is cleared afterwards.
     */
    void discoverWebViews()
    {
        Activity activity = this.activityRegistry.getCurrentActivity();

        if (activity == null) { return; }

        View v = this.webViewHost.getRootView(activity);

        if (v != null)
        {
            HashSet<WebView> webviews = this.webViewHost.findWebViews(v, this.trackingConfig.getUrls(), null);
            Iterator<WebView> i = webviews.iterator();

            WeakRef<View> viewRef = null;

            while (i.hasNext())
            {
                WebView view = i.next();
                viewRef = this.activityRegistry.wrapView(view);

                if (!this.sessionStore.containsView(viewRef))
                {
                    attachWebView(view, activity);
                }
            }

            webviews.clear();
        }
    }

    /**
     * Trackers are stopped and the afx marker cleared before the lifecycle, queue, page source,
     * store, app state and scanner are released. Null checks skip components never built, and any
     * exception silently ends the remaining steps.
     */
    void stopAll()
    {
        try
        {
            if (this.sessionStore != null)
            {
                this.sessionStore.stopTracking();
            }

            if (this.sdkCookies != null)
            {
                this.sdkCookies.clearAfx();
            }

            if (this.lifecycle != null)
            {
                this.lifecycle.release();
            }

            if (this.eventQueue != null)
            {
                this.eventQueue.release();
            }

            if (this.pageEventSource != null)
            {
                this.pageEventSource.release();
            }

            if (this.sessionStore != null)
            {
                this.sessionStore.release();
            }

            if (this.appState != null)
            {
                this.appState.release();
            }

            if (this.pageScanner != null)
            {
                this.pageScanner.release();
            }
        }
        catch (Exception e)
        {
        }
    }
}
