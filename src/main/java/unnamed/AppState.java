package unnamed;

/**
 * The SDK's four recurring tasks (activity lifecycle, view scan, cookie refresh, WebView
 * discovery) and the settings they run with.
 */
class AppState
{
    final SdkConfig config;
    Runnable lifecycleTask;
    Runnable scanTask;
    Runnable cookieTask;
    Runnable discoveryTask;

    AppState(SdkConfig config)
    {
        this.config = config;
    }

    void setLifecycleTask(Runnable task)
    {
        this.lifecycleTask = task;
    }

    void setScanTask(Runnable task)
    {
        this.scanTask = task;
    }

    void setCookieTask(Runnable task)
    {
        this.cookieTask = task;
    }

    void setDiscoveryTask(Runnable task)
    {
        this.discoveryTask = task;
    }

    boolean hasDiscoveryTask()
    {
        return this.discoveryTask != null;
    }

    void release()
    {
        this.lifecycleTask = null;
        this.scanTask = null;
        this.cookieTask = null;
        this.discoveryTask = null;
    }
}
