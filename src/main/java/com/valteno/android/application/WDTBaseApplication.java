/*
 * Application base that sets up shared utilities when the process starts, turns app foreground and
 * background notifications into overridable hooks, and keeps the activity a subclass reports as
 * current.
 */
package com.valteno.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.view.WindowManager;

import com.valteno.android.core.application.ApplicationStateListener;
import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.ScreenUtils;

import unnamed.AppConfig;
import unnamed.Prefs;

/**
 * Base Application class that takes care of application lifecycle tasks.
 */
public abstract class WDTBaseApplication extends Application implements ApplicationStateListener {

    private Activity currentActivity;

    @Override
    public void onCreate() {
        // Utilities are set up first, then the AppConfig singleton, and the app state service is
        // started last, after all of them.
        super.onCreate();

        // Initialize utils
        AppUtils.preloadAsyncTask();
        AppResources.setContext(this);
        Prefs.initialize(this);
        ScreenUtils.init(this, (WindowManager) getSystemService(Context.WINDOW_SERVICE));

        // Initialize app config.
        AppConfig.getInstance();

        // Start app state service
        WDTApplicationStateService.start(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded from then on.
        MultiDex.install(this);
    }

    @Override
    public void onAppForeground() {
        onForeground();
    }

    @Override
    public void onAppBackground() {
        onBackground();
    }

    /**
     * Empty by default; subclasses override this and onBackground to react to the transitions
     * above.
     */
    public void onForeground() {
    }

    public void onBackground() {
    }

    public void setCurrentActivity(Activity activity, Class<?> launchClass) {
        currentActivity = activity;
    }

    public abstract Class<?> getLaunchClass();

    /**
     * Null until setCurrentActivity has been called.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
