/*
 * start registers activity callbacks on the Application. A resumed activity goes through
 * onResumed, which first tells the controller of the change and then tracks the activity. A
 * destroyed activity is untracked. createLifecycleTask returns a Runnable that, on the UI thread,
 * compares the registry's resumed activity with the scheduler's current one and runs the same
 * resume path when they differ. release unregisters the callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities for the tracking controller: the resumed activity becomes the one
 * whose WebViews are tracked, a destroyed one is let go. Its task catches up with an activity
 * change that no callback reported.
 */
class Lifecycle
{
    private final TaskScheduler executor;
    private final TrackingController controller;
    /**
     * Kept so that release can unregister the same instance; it is null before start and after
     * release.
     */
    private Application.ActivityLifecycleCallbacks callbacks;

    Lifecycle(SdkConfig config, TrackingSettings trackingSettings, TaskScheduler executor, TrackingController controller, WebViewHost webViewHost)
    {
        this.executor = executor;
        this.controller = controller;
    }

    void start()
    {
        this.callbacks = new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityResumed(Activity activity)
            {
                onResumed(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                controller.untrackActivity(activity);
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        };
        application().registerActivityLifecycleCallbacks(this.callbacks);
    }

    Runnable createLifecycleTask()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // The task can run on any thread, so the check is posted to the UI thread, where
                // the activities are read.
                executor.executeOnUi(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Activity resumed = executor.getActivityRegistry().getResumedActivity();
                        // Nothing happens when no activity is resumed or the resumed one is
                        // already current, so repeating the task is idle until a change was
                        // missed.
                        if (resumed != null && resumed != executor.getCurrentActivity())
                        {
                            onResumed(resumed);
                        }
                    }
                });
            }
        };
    }

    private void onResumed(Activity activity)
    {
        // The controller learns of the activity change before it starts tracking the new activity.
        this.controller.onActivityChanged(activity);
        this.controller.trackActivity(activity);
    }

    void release()
    {
        // Because of the null guard, release before start or a second release does nothing.
        if (this.callbacks != null)
        {
            application().unregisterActivityLifecycleCallbacks(this.callbacks);
            this.callbacks = null;
        }
    }

    private Application application()
    {
        // The registry's context must be the Application itself, or this cast throws
        // ClassCastException.
        return (Application) this.executor.getActivityRegistry().getContext();
    }
}
