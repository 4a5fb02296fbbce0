package unnamed;


import com.valteno.android.core.application.ApplicationStateListener;
import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.utils.ThreadUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Encapsulate a (repeating) periodic task without stop conditions.
 * <p/>
 * Pauses while the app is in the background and resumes when it returns.
 */
public class RepeatingTask implements ApplicationStateListener {

    /**
     * Shared by every instance. It is created lazily and never shut down.
     */
    private static ScheduledExecutorService executor;

    private Runnable task;
    private long period;
    private long initialDelay;
    private long nextRunTime;
    private boolean paused;
    private boolean runOnMainThread;
    private ScheduledFuture future;

    /**
     * Construct with no immediate tick.  This call initializes the task engine.
     *
     * @param task       task provided by caller will run on the main thread
     * @param periodInMs delay between tasks, also used as the initial delay
     */
    public RepeatingTask(Runnable task, long periodInMs) {
        init(task, periodInMs, periodInMs, true);
    }

    public RepeatingTask(Runnable task, long periodInMs, long initialDelay, boolean runOnMainThread) {
        init(task, periodInMs, initialDelay, runOnMainThread);
    }

    /**
     * Registers for app state changes and schedules the first tick right away.
     */
    private void init(Runnable _task, long _period, long _initialDelay, boolean _runOnMainThread) {
        task = _task;
        initialDelay = _initialDelay;
        period = _period;
        runOnMainThread = _runOnMainThread;
        nextRunTime = 0;

        // Register for global app state events
        WDTApplicationStateService.addListener(this);

        scheduleTask();
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /**
     * Does nothing while the app is in the background or the task is paused. The task is posted to
     * a handler, not run inline.
     */
    public void tick() {
        if (WDTApplicationStateService.isRunning()) {
            try {
                if (!paused && task != null) {
                    // Executor threads have no running Looper, so off the main thread the task
                    // runs here on the executor thread.
                    if (runOnMainThread) {
                        ThreadUtils.getMainHandler().post(task);
                    } else {
                        task.run();
                    }
                    // nextRunTime moves forward only when the task was posted, so resume can tell
                    // whether a run was missed.
                    setNextRunAfterPeriod();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        paused = true;
        cancelTask();
    }

    /**
     * If a run fell due while paused, one tick runs at once; fixed-rate ticks then restart after
     * initialDelay.
     */
    public void resume() {
        paused = false;
        scheduleTask();
        if (isDue()) {
            tick();
        }
    }

    private void scheduleTask() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        // This guard keeps one schedule per instance.
        if (future == null) {
            future = executor.scheduleAtFixedRate(tickRunnable, initialDelay, period, TimeUnit.MILLISECONDS);
            setNextRunAfterInitialDelay();
        }
    }

    private void cancelTask() {
        // Only this instance's schedule is cancelled: the executor is shared by every instance.
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    @Override
    public void onAppForeground() {
        resume();
    }

    @Override
    public void onAppBackground() {
        pause();
    }

    private void setNextRunAfterInitialDelay() {
        nextRunTime = System.currentTimeMillis() + initialDelay;
    }

    private void setNextRunAfterPeriod() {
        nextRunTime = System.currentTimeMillis() + period;
    }

    private boolean isDue() {
        // Strictly past, e.g. a next run at 10000 ms is due at 10001 ms.
        return nextRunTime < System.currentTimeMillis();
    }
}
