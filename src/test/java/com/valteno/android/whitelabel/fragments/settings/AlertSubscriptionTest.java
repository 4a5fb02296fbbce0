/*
 * Checks that a row of the alert-types list in Settings shows and changes the device subscription
 * that AlertsServer holds. The activity starts, the device is registered, and Settings is shown.
 * The test waits for the list to become enabled before reading rows. Row 1, the tornado type with
 * code TOW, starts checked. One tap removes TOW from the device's types and unchecks the row, and
 * a second tap adds it back.
 */
package com.valteno.android.whitelabel.fragments.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Checkable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.whitelabel.WHTMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.AlertsServer;

@RunWith(RobolectricTestRunner.class)
public class AlertSubscriptionTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void anAlertTypeRowSubscribesAndUnsubscribesOnTheAlertsServer() throws Exception {
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        AlertsServer.Device device = standIn.registeredDevice();
        activity.showSettings();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("Settings").getView();
        // Rows are read only after the list turns enabled. The server-side changes below are
        // awaited the same way.
        MainLooper.idleUntil(list::isEnabled);

        // The tornado row shows the server's subscription; a tap ends it, another takes it again.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Position 1 is the first alert row, because position 0 is the header view.
        View tornado = adapter.getView(1, null, list);
        assertTrue(((Checkable) tornado.findViewById(R.id.alertCheck)).isChecked());
        tornado.performClick();
        MainLooper.idleUntil(() -> !device.types.contains("TOW"));
        assertFalse(device.types.contains("TOW"));
        // A fresh view for the same position is built to show the new state; the earlier tornado
        // view is not read again.
        assertFalse(((Checkable) adapter.getView(1, null, list).findViewById(R.id.alertCheck)).isChecked());

        tornado.performClick();
        MainLooper.idleUntil(() -> device.types.contains("TOW"));
        assertTrue(device.types.contains("TOW"));
    }
}
