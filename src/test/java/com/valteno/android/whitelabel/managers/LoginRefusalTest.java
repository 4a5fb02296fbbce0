/*
 * Checks that when a stored login is checked again at start and the server answers 401, the app
 * signs out and rebuilds its root interface. The test reuses LoginTest's loopback server and its
 * start that is signed in seven hours ago. It counts login broadcasts sent through
 * LocalBroadcastManager and waits for the first one before asserting.
 */
package com.valteno.android.whitelabel.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.cbcnm.iapp.sld.android.wral.R;
import com.sun.net.httpserver.HttpServer;
import com.valteno.android.host.MainLooper;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.interfaces.sidebar.WHTSidebarInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class LoginRefusalTest {

    @Test
    public void aRefusedLoginSignsOutAndRebuildsTheDefaultInterface() throws Exception {
        List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before the activity starts so that the broadcast from the
        // login check cannot arrive before anyone listens.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(LoginManager.LOGIN_ACTION));
        // With status 401 the server turns down every login; the list of request bodies is passed
        // in but not read here.
        HttpServer server = LoginTest.loginServer(401, new ArrayList<>());
        WHTMainActivity activity = LoginTest.startSignedInSevenHoursAgo();
        // The fragment is captured before the refusal so that its identity can be compared
        // afterward.
        Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface);
        // idleUntil keeps running the main looper until the first broadcast arrives, while the
        // HTTP server answers on its own thread.
        MainLooper.idleUntil(() -> !broadcasts.isEmpty());
        server.stop(0);
        // One more idle lets the interface rebuild that follows the broadcast finish before the
        // fragment is read again.
        ShadowLooper.idleMainLooper();

        assertEquals(1, broadcasts.size());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(Prefs.getString("WHT_LOGIN_USER"));
        Fragment after = activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface);
        assertTrue(after instanceof WHTSidebarInterface);
        // before may already be a sidebar interface, so assertNotSame is what shows a new instance
        // replaced it.
        assertNotSame(before, after);
    }
}
