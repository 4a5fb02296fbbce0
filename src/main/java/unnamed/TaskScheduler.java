/*
 * Runs the SDK's work either on one daemon background thread, through a single-thread scheduled
 * executor, or on the UI thread, through a Handler on the main looper. execute, executeDelayed and
 * schedule go to the background thread, so background tasks never run at the same time as each
 * other. The inner Timers keeps one future for each of four recurring tasks, taking each task from
 * appState and its period from appState.config. Its start leaves a running task alone, and its
 * stop cancels without interrupting a run in progress.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's work on one background thread (now, later or repeatedly) or on the UI thread,
 * and starts and stops its recurring tasks.
 */
class TaskScheduler
{
    private final ActivityRegistry activityRegistry;
    private final AppState appState;
    private final ScheduledExecutorService background;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread whatever thread posts them.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final Timers timers = new Timers();

    TaskScheduler(ActivityRegistry activityRegistry, AppState appState)
    {
        this.activityRegistry = activityRegistry;
        this.appState = appState;
        // A daemon thread does not keep the process alive on its own, and the name marks it in
        // thread dumps.
        this.background = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "webview-sdk");
            thread.setDaemon(true);
            return thread;
        });
    }

    Activity getCurrentActivity()
    {
        return this.activityRegistry.getCurrentActivity();
    }

    ActivityRegistry getActivityRegistry()
    {
        return this.activityRegistry;
    }

    Timers getTimers()
    {
        return this.timers;
    }

    void execute(Runnable task)
    {
        this.background.execute(task);
    }

    void executeDelayed(Runnable task, long delayMs)
    {
        // Runs once on the background thread after the delay in milliseconds.
        this.background.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    void executeOnUi(Runnable task)
    {
        this.ui.post(task);
    }

    /**
     * Fixed rate with one thread: a run that overruns only delays the next one, and a run that
     * throws stops all later runs of that task.
     */
    ScheduledFuture schedule(Runnable task, long initialDelayMs, long periodMs)
    {
        return this.background.scheduleAtFixedRate(task, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /** The recurring tasks: each runs at its configured period while started. */
    class Timers
    {
        private ScheduledFuture discovery;
        private ScheduledFuture cookie;
        private ScheduledFuture lifecycle;
        private ScheduledFuture scan;

        /**
         * Returns the running future untouched, so a second start does not schedule twice; a null
         * task gives null and nothing starts. The first run is immediate.
         */
        private ScheduledFuture start(ScheduledFuture running, Runnable task, long periodMs)
        {
            if (running != null || task == null)
            {
                return running;
            }
            return schedule(task, 0, periodMs);
        }

        /**
         * cancel(false) lets a run already in progress finish; returning null lets each caller
         * clear its field in one assignment.
         */
        private ScheduledFuture stop(ScheduledFuture running)
        {
            if (running != null)
            {
                running.cancel(false);
            }
            return null;
        }

        synchronized void startDiscoveryTask()
        {
            this.discovery = start(this.discovery, appState.discoveryTask, appState.config.discoveryPeriodMs);
        }

        synchronized void stopDiscoveryTask()
        {
            this.discovery = stop(this.discovery);
        }

        /**
         * The fresh start has no initial delay, so a restart runs the discovery task again at
         * once.
         */
        synchronized void restartDiscoveryTask()
        {
            stopDiscoveryTask();
            startDiscoveryTask();
        }

        synchronized void startCookieTask()
        {
            this.cookie = start(this.cookie, appState.cookieTask, appState.config.cookiePeriodMs);
        }

        synchronized void stopCookieTask()
        {
            this.cookie = stop(this.cookie);
        }

        synchronized void startLifecycleTask()
        {
            this.lifecycle = start(this.lifecycle, appState.lifecycleTask, appState.config.lifecyclePeriodMs);
        }

        synchronized void stopLifecycleTask()
        {
            this.lifecycle = stop(this.lifecycle);
        }

        synchronized void startScanTask()
        {
            this.scan = start(this.scan, appState.scanTask, appState.config.scanPeriodMs);
        }

        synchronized void stopScanTask()
        {
            this.scan = stop(this.scan);
        }
    }
}
