/*
 * Keeps no flags of its own: they live in the tracking settings. The queue, page source,
 * navigation tracker and cookie manager are injected after construction, and most uses of them are
 * null-guarded, but updateSessionState needs the queue set first. Timers go through the scheduler:
 * syncTracking starts the cookie, discovery, lifecycle and scan tasks according to the consent,
 * enabled and debug flags, and resetTrackers stops all four. Id changes are queued on the
 * scheduler, then pushed to the queue, the meta cookie and the session store.
 */
package unnamed;

import android.app.Activity;

// Routes control events (start, stop, foreground, background, activity
// changes, included/excluded ids) to the session store and timers.
class TrackingController
{
    final SessionStore sessionStore;
    final TrackingSettings trackingSettings;
    final TaskScheduler executor;
    final SdkConfig config;
    NavigationTracker navigationTracker;
    PageEventSource pageEventSource;
    SdkCookieManager cookieManager;
    EventQueue eventQueue;

    TrackingController(SdkConfig config, TrackingSettings trackingSettings, TaskScheduler executor, SessionStore sessionStore)
    {
        this.config = config;
        this.trackingSettings = trackingSettings;
        this.executor = executor;
        this.sessionStore = sessionStore;
    }

    /**
     * Sets the stopped flag, which blocks onForeground, onBackground and refreshTracking, then
     * pauses the store and stops all four timers.
     */
    void startSession()
    {
        this.trackingSettings.setStopped(true);
        this.sessionStore.pauseTracking();
        resetTrackers();
    }

    /**
     * Only a real change updates the registry and untracks the previous activity. The discovery
     * task restarts for any non-null activity while tracking is enabled, even when the activity is
     * unchanged.
     */
    void onActivityChanged(Activity activity)
    {
        Activity current = this.executor.getCurrentActivity();

        if (activity != current)
        {
            this.executor.getActivityRegistry().setCurrentActivity(activity);

            if (current != null)
            {
                untrackActivity(current);
            }
        }

        if (activity != null && this.trackingSettings.isEnabled())
        {
            this.executor.getTimers().restartDiscoveryTask();
        }
    }

    void setNavigationTracker(NavigationTracker navigationTracker)
    {
        this.navigationTracker = navigationTracker;
    }

    void setPageEventSource(PageEventSource pageEventSource)
    {
        this.pageEventSource = pageEventSource;
    }

    /**
     * Setting the manager triggers an immediate state push that dereferences the queue, so
     * setEventQueue must be called before this.
     */
    void setCookieManager(SdkCookieManager cookieManager)
    {
        this.cookieManager = cookieManager;
        updateSessionState();
    }

    void setEventQueue(EventQueue eventQueue)
    {
        this.eventQueue = eventQueue;
    }

    void forwardPageEvent(PageEvent event)
    {
        if (this.pageEventSource != null)
        {
            this.pageEventSource.addListener(event);
        }
    }

    void excludeId(String id)
    {
        this.trackingSettings.addExcludedId(id);
        scheduleSessionUpdate();
    }

    /**
     * Clears the stopped flag and starts the allowed timers before refreshing the queue. The store
     * resumes later, after executeDelayed's 300 delay on the scheduler, and any failure there is
     * swallowed.
     */
    void pauseSession()
    {
        this.trackingSettings.setStopped(false);
        syncTracking();

        if (this.eventQueue != null)
        {
            this.eventQueue.refresh();
        }

        this.executor.executeDelayed(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    sessionStore.resumeTracking();
                }
                catch(Exception e)
                {
                }
            }
        },300);
    }

    void trackActivity(Activity activity)
    {
        this.sessionStore.addActivity(activity);
    }

    /**
     * Removes the listener that forwardPageEvent added; both do nothing before a page source is
     * injected.
     */
    void relayPageEvent(PageEvent event)
    {
        if (this.pageEventSource != null)
        {
            this.pageEventSource.removeListener(event);
        }
    }

    void includeId(String id)
    {
        this.trackingSettings.addIncludedId(id);
        scheduleSessionUpdate();
    }

    /**
     * Turns privacy mode on and refreshes the queue, if present, before notifying the store.
     */
    void resumeSession()
    {
        this.trackingSettings.setPrivacyMode(true);

        if (this.eventQueue != null)
        {
            this.eventQueue.refresh();
        }

        this.sessionStore.onPrivacyEnabled();
    }

    void untrackActivity(Activity activity)
    {
        this.sessionStore.removeActivity(activity);
    }

    void forwardNavEvent(PageEvent event)
    {
        if (this.navigationTracker != null)
        {
            this.navigationTracker.addListener(event);
        }
    }

    void endSession()
    {
        this.trackingSettings.setPrivacyMode(false);
        this.sessionStore.onPrivacyDisabled();
    }

    void relayNavEvent(PageEvent event)
    {
        if (this.navigationTracker != null)
        {
            this.navigationTracker.removeListener(event);
        }
    }

    void flushEvents()
    {
        if (this.pageEventSource != null)
        {
            this.pageEventSource.clearListeners();
        }

        if (this.navigationTracker != null)
        {
            this.navigationTracker.clearListeners();
        }
    }

    /**
     * Starts only the discovery task, and only when tracking is not stopped and is enabled.
     */
    void onForeground()
    {
        if (!this.trackingSettings.isStopped() && this.trackingSettings.isEnabled())
        {
            this.executor.getTimers().startDiscoveryTask();
        }
    }

    void onBackground()
    {
        if (!this.trackingSettings.isStopped())
        {
            syncTracking();
        }
    }

    /**
     * Unlike syncTracking, this starts only the cookie task, and it needs both not stopped and
     * consent given.
     */
    void refreshTracking()
    {
        if (!this.trackingSettings.isStopped() && this.trackingSettings.isConsentGiven())
        {
            this.executor.getTimers().startCookieTask();
        }
    }

    /**
     * Each start depends on one flag: consent for the cookie task, enabled for discovery, debug
     * for the lifecycle and scan tasks. The stopped flag is not checked here, so callers such as
     * onBackground check it.
     */
    void syncTracking()
    {
        if (this.trackingSettings.isConsentGiven())
        {
            this.executor.getTimers().startCookieTask();
        }

        if (this.trackingSettings.isEnabled())
        {
            this.executor.getTimers().startDiscoveryTask();
        }

        if (this.trackingSettings.isDebug())
        {
            this.executor.getTimers().startLifecycleTask();
            this.executor.getTimers().startScanTask();
        }
    }

    void resetTrackers()
    {
        this.executor.getTimers().stopCookieTask();
        this.executor.getTimers().stopLifecycleTask();
        this.executor.getTimers().stopDiscoveryTask();
        this.executor.getTimers().stopScanTask();
    }

    /**
     * Pushes the session id and both id lists (each "-1" when empty) into the queue. It then
     * writes the queue's meta to a cookie if a manager exists, and copies the queue's session info
     * to the store. Meta and info are read after the setters have run.
     */
    void updateSessionState()
    {
        this.eventQueue.setSessionId(this.trackingSettings.getSessionId());
        this.eventQueue.setIncludedIds(this.trackingSettings.getIncludedIds());
        this.eventQueue.setExcludedIds(this.trackingSettings.getExcludedIds());

        if (this.cookieManager != null)
        {
            this.cookieManager.setMetaCookie(this.eventQueue.getMeta());
        }

        this.sessionStore.setSessionInfo(this.eventQueue.getSessionInfo());
    }

    String getExcludedIds()
    {
        return this.trackingSettings.getExcludedIds();
    }

    String getIncludedIds()
    {
        return this.trackingSettings.getIncludedIds();
    }

    /**
     * Does nothing before the queue is injected. Otherwise the update runs on the scheduler and
     * any exception is dropped; ids already added to the settings are still pushed on the next
     * update.
     */
    void scheduleSessionUpdate()
    {
        if (this.eventQueue == null)
        {
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    updateSessionState();
                }
                catch(Exception e)
                {
                }
            }
        });
    }
}
