package unnamed;

/**
 * Tells its listeners, on the SDK's thread, that a tracked WebView navigates to a new page (the
 * same fan-out as the page-load events, for the other moment of a page's life).
 */
class NavigationTracker extends PageEventSource
{
    NavigationTracker(SdkConfig config, TaskScheduler executor)
    {
        super(config, executor);
    }
}
