/*
 * Keeps the tracked WebViews by cookie name, in insertion order, each with its activity and
 * tracker, together with the set of live activities and the state all trackers share. A tracker
 * takes the current session info and privacy mode when added, and later changes to either are
 * pushed to every tracker held. Entries leave by removeIf, which the scan task runs on the UI
 * thread and removeActivity runs for one activity, or by stopTracking and release; in every case
 * the tracker is deactivated first. Nearly every method holds the store's lock.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The tracked WebViews, each under its cookie name with its activity and tracker, and the
 * session state that their trackers share (session info, privacy, paused).
 */
class SessionStore
{
    /** One tracked WebView. */
    private static final class Entry
    {
        /**
         * The activity is compared against the activities set, and the view against callers'
         * views, while their referents live.
         */
        final WeakRef<Activity> activity;
        final WeakRef<View> view;
        final WebViewTracker tracker;

        Entry(WeakRef<Activity> activity, WeakRef<View> view, WebViewTracker tracker)
        {
            this.activity = activity;
            this.view = view;
            this.tracker = tracker;
        }
    }

    private final TaskScheduler executor;
    /**
     * One entry per cookie name: adding under a name already present replaces the old entry
     * without deactivating its tracker.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    /**
     * WeakRef equality holds only while the activity lives, so once an activity is collected, its
     * entries no longer find it here.
     */
    private final Set<WeakRef<Activity>> activities = new HashSet<>();
    private String sessionInfo;
    /**
     * Starts on, so trackers added before any privacy call get privacy mode on.
     */
    private boolean privacy = true;
    /**
     * While set, getTracker returns null though the entries stay.
     */
    private boolean paused;

    SessionStore(SdkConfig config, TaskScheduler executor, WebViewHost webViewHost)
    {
        this.executor = executor;
    }

    /**
     * Compares by identity with each entry's live view; a collected view matches nothing.
     */
    synchronized boolean isTracked(WebView view)
    {
        for (Entry entry : this.entries.values())
        {
            if (entry.view.get() == view)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses WeakRef equality, so a fresh wrapper of the same live view matches a stored one.
     */
    synchronized boolean containsView(WeakRef<View> view)
    {
        for (Entry entry : this.entries.values())
        {
            if (entry.view.equals(view))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the current shared state into the tracker before storing it, so one added after
     * setSessionInfo starts with that info.
     */
    synchronized void addTracker(WeakRef<Activity> activity, WeakRef<View> view, WebViewTracker tracker, String cookieName)
    {
        tracker.getEvent().setSessionInfo(this.sessionInfo);
        tracker.getEvent().setPrivacyMode(this.privacy);
        this.entries.put(cookieName, new Entry(activity, view, tracker));
    }

    synchronized WebViewTracker getTracker(String cookieName)
    {
        Entry entry = this.entries.get(cookieName);
        // Null both for an unknown name and while paused.
        return entry != null && !this.paused ? entry.tracker : null;
    }

    synchronized boolean hasTrackers()
    {
        return !this.entries.isEmpty();
    }

    /** A task that lets go of the WebViews that are gone, or of an activity let go. */
    Runnable createScanTask()
    {
        // The returned task only posts the removal, so the removal and every tracker deactivation
        // run on the UI thread whatever thread runs the task.
        return new Runnable()
        {
            @Override
            public void run()
            {
                executor.executeOnUi(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeIf(null);
                    }
                });
            }
        };
    }

    /** Drops the entries of the activity, or (null) those whose view or activity is gone. */
    private synchronized void removeIf(Activity activity)
    {
        Iterator<Entry> it = this.entries.values().iterator();
        while (it.hasNext())
        {
            Entry entry = it.next();
            View view = entry.view.get();
            // With an activity, drops only that activity's entries; with null, drops entries whose
            // view is collected or whose activity is not in the set, which includes an activity
            // never passed to addActivity or one already collected.
            boolean gone = activity != null
                    ? entry.activity.get() == activity
                    : view == null || !this.activities.contains(entry.activity);
            if (gone)
            {
                // Deactivates before removing, and removes through the iterator so the loop over
                // the map can go on.
                entry.tracker.deactivate();
                it.remove();
            }
        }
    }

    synchronized void stopTracking()
    {
        // Iterates over a copy of the values, then clears the map in one step.
        for (Entry entry : new ArrayList<>(this.entries.values()))
        {
            entry.tracker.deactivate();
        }
        this.entries.clear();
    }

    synchronized void pauseTracking()
    {
        // Deactivates every tracker but keeps the entries; resumeTracking only clears the flag and
        // does not reactivate them.
        this.paused = true;
        for (Entry entry : this.entries.values())
        {
            entry.tracker.deactivate();
        }
    }

    synchronized void resumeTracking()
    {
        this.paused = false;
    }

    synchronized void addActivity(Activity activity)
    {
        this.activities.add(new WeakRef<Activity>(activity));
    }

    /**
     * The lock is let go before removeIf, which takes the lock again itself.
     */
    void removeActivity(Activity activity)
    {
        synchronized (this)
        {
            this.activities.remove(new WeakRef<Activity>(activity));
        }
        removeIf(activity);
    }

    synchronized void onPrivacyEnabled()
    {
        setPrivacy(true);
    }

    synchronized void onPrivacyDisabled()
    {
        setPrivacy(false);
    }

    /**
     * Not synchronized itself; both callers already hold the store's lock.
     */
    private void setPrivacy(boolean privacy)
    {
        this.privacy = privacy;
        for (Entry entry : this.entries.values())
        {
            entry.tracker.getEvent().setPrivacyMode(privacy);
        }
    }

    synchronized void setSessionInfo(String sessionInfo)
    {
        this.sessionInfo = sessionInfo;
        for (Entry entry : this.entries.values())
        {
            entry.tracker.getEvent().setSessionInfo(sessionInfo);
        }
    }

    /**
     * Clears the activities too, so a later scan drops any entries added afterwards unless their
     * activity is added again.
     */
    synchronized void release()
    {
        stopTracking();
        this.activities.clear();
    }
}
