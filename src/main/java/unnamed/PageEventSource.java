/*
 * Keeps its listeners in a copy-on-write list. fire posts a separate task per listener to the
 * executor, so listeners are called asynchronously rather than inside fire.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners, on the SDK's thread, that a tracked page has loaded. */
class PageEventSource
{
    private final TaskScheduler executor;
    private final CopyOnWriteArrayList<PageEvent> listeners = new CopyOnWriteArrayList<>();

    PageEventSource(SdkConfig config, TaskScheduler executor)
    {
        this.executor = executor;
    }

    void addListener(PageEvent listener)
    {
        // addIfAbsent makes a second add of the same listener a no-op, so it is told only once.
        this.listeners.addIfAbsent(listener);
    }

    void removeListener(PageEvent listener)
    {
        this.listeners.remove(listener);
    }

    void clearListeners()
    {
        this.listeners.clear();
    }

    void fire(final String url)
    {
        // Iteration runs over a snapshot: a listener added during fire is missed, and one removed
        // meanwhile can still receive its queued task.
        for (final PageEvent listener : this.listeners)
        {
            this.executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onPageEvent(url);
                }
            });
        }
    }

    void release()
    {
        // Only the listeners are dropped; tasks that are already posted still run.
        clearListeners();
    }
}
