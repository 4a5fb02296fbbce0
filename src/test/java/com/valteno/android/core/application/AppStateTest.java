/*
 * Checks what bringing the app to the front starts. A RepeatingTask created while the app is in
 * the background must not tick within 300 ms. Creating WDTApplicationStateService marks the app as
 * running; the task then ticks twice within two seconds, and WDTLocationService is started and
 * begins tracking. Destroying the state service clears the running flag. The started services are
 * read from Robolectric's queue in the order they were asked for.
 */
package com.valteno.android.core.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.valteno.android.location.WDTLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.RepeatingTask;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void foregroundStartsTrackingAndTheRepeatingTasksBackgroundPausesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted so that the location service is allowed to start tracking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final CountDownLatch ticks = new CountDownLatch(2);
        new RepeatingTask(ticks::countDown, 50, 0, false);
        // No tick in 300 ms: the task stays paused while the app is not in front.
        assertFalse(ticks.await(300, TimeUnit.MILLISECONDS));
        assertEquals(2, ticks.getCount());

        // The host binds services to what they return, as the device does.
        WDTLocationService locationService = Robolectric.buildService(WDTLocationService.class).create().get();
        // Any bind to WDTLocationService now gets the binder of this instance, so the test can
        // read isTracking on the same object the app binds to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WDTLocationService.class), locationService.onBind(null));

        // An activity binds the state service: the app is in front.
        ServiceController<WDTApplicationStateService> service = Robolectric.buildService(WDTApplicationStateService.class).create();
        assertTrue(WDTApplicationStateService.isRunning());
        assertTrue(ticks.await(2, TimeUnit.SECONDS));
        // The store's bind to the Play Store's billing service came first, at the app's start.
        assertEquals("com.android.vending", shadowOf(app).getNextStartedService().getPackage());
        Intent tracking = shadowOf(app).getNextStartedService();
        assertEquals(WDTLocationService.class.getName(), tracking.getComponent().getClassName());
        // Idles the main looper so that work posted after the bind has run before tracking is
        // checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(locationService.isTracking());

        // Destroying the service is what sends the app to the background here; isRunning must
        // follow it.
        service.destroy();
        assertFalse(WDTApplicationStateService.isRunning());
    }
}
