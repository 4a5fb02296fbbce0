/*
 * Turns the service's lifetime into foreground and background callbacks. onCreate sets the static
 * running flag and calls onAppForeground, and onDestroy clears it and calls onAppBackground.
 * Listeners are reached only through weak references, one single slot set by start or
 * setWeakListener plus a list filled by addListener, so registering never keeps a listener alive.
 * The single slot is told before the list on create and after it on destroy. All of this state is
 * static, so it is shared by every service instance.
 */
package com.valteno.android.core.application;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WDTApplicationStateService extends Service
{
    /**
     * Single listener slot, replaced rather than added to by each setWeakListener call.
     */
    private static WeakReference<ApplicationStateListener> weakListener;

    private static final List<WeakReference<ApplicationStateListener>> listeners = new ArrayList<>();
    private static boolean running = false;

    private final IBinder binder = new LocalBinder();

    public static boolean isRunning()
    {
        return running;
    }

    /**
     * Names the app as the listener told first on start and last on stop. The service itself runs
     * only while an activity is bound to it.
     */
    public static void start(ApplicationStateListener app)
    {
        setWeakListener(app);
    }

    public static void setWeakListener(ApplicationStateListener listener)
    {
        weakListener = new WeakReference<ApplicationStateListener>(listener);
    }

    public static void addListener(ApplicationStateListener listener)
    {

        synchronized (listeners) {

            WeakReference<ApplicationStateListener> ref = new WeakReference<ApplicationStateListener>(listener);
            // Duplicates are not checked, so adding the same listener twice makes it receive each
            // callback twice.
            listeners.add(ref);
        }
    }

    private static void notifyListeners(boolean started)
    {
        synchronized (listeners) {

            // Cleared references are gathered here and removed after the loop, since removing from
            // listeners inside the for-each loop would throw ConcurrentModificationException.
            ArrayList<WeakReference<ApplicationStateListener>> failedRefs = new ArrayList<>();

            // Notify static listener first
            if (started) {
                notifyWeakListener(true);
            }

            // Notify registered listeners
            for (WeakReference<ApplicationStateListener> ref : listeners) {

                ApplicationStateListener listener = ref.get();
                if (listener != null) {

                    if (started) {
                        listener.onAppForeground();
                    } else {
                        listener.onAppBackground();
                    }
                } else {

                    failedRefs.add(ref);
                }
            }

            // Notify static listener last
            if (!started) {
                notifyWeakListener(false);
            }

            // Remove cleared references
            for (WeakReference<ApplicationStateListener> ref : failedRefs) {
                listeners.remove(ref);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        running = true;
        notifyListeners(running);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        running = false;
        notifyListeners(running);
    }

    private static void notifyWeakListener(boolean started)
    {
        if (weakListener != null) {

            ApplicationStateListener listener = weakListener.get();

            if (listener != null) {

                if (started) {
                    listener.onAppForeground();
                } else {
                    listener.onAppBackground();
                }
            }
        }
    }

    /**
     * Declares no methods; onBind returns it only so that bindService can complete a connection.
     */
    public class LocalBinder extends Binder
    {

    }
}
