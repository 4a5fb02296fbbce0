/*
 * Holds the application context and two activity references. One is updated by lifecycle callbacks
 * to the activity last resumed; the other is set explicitly by callers. registerCallbacks must run
 * before getResumedActivity can return anything. Activities are stored only through WeakRef
 * wrappers made by wrapActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Knows the app's context, the activity last resumed (from the application's lifecycle
 * callbacks) and the activity whose WebViews the SDK currently tracks.
 */
class ActivityRegistry
{
    private Context context;
    /**
     * Replaced on each resume and cleared only when that same activity is destroyed.
     */
    private WeakRef<Activity> resumedActivity;
    /**
     * Changed only by setCurrentActivity; the lifecycle callbacks never touch it.
     */
    private WeakRef<Activity> currentActivity;

    void setContext(Context context)
    {
        // Keeps the application context of whatever context is passed, not the context itself.
        this.context = context.getApplicationContext();
    }

    Context getContext()
    {
        return this.context;
    }

    void registerCallbacks(Application application)
    {
        // Each call registers one more callbacks object, so calling it twice means every event is
        // handled twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityResumed(Activity activity)
            {
                resumedActivity = wrapActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // Clears the reference only if the destroyed activity is the one held, so
                // destroying an older activity leaves a newer resumed one in place.
                if (resumedActivity != null && resumedActivity.get() == activity)
                {
                    resumedActivity = null;
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            // Pausing does not clear the reference, so a paused activity stays the last resumed
            // one until another resumes or it is destroyed.
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }

    Activity getResumedActivity()
    {
        return this.resumedActivity != null ? this.resumedActivity.get() : null;
    }

    Activity getCurrentActivity()
    {
        return this.currentActivity != null ? this.currentActivity.get() : null;
    }

    void setCurrentActivity(Activity activity)
    {
        // Null clears the current activity.
        this.currentActivity = activity != null ? wrapActivity(activity) : null;
    }

    WeakRef<View> wrapView(View view)
    {
        return new WeakRef<View>(view);
    }

    WeakRef<Activity> wrapActivity(Activity activity)
    {
        return new WeakRef<Activity>(activity);
    }
}
