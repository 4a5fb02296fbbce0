/*
 * Checks the Settings list with the essentials pack owned: the grouped list shows the paid alert
 * types, and the heavy-rain switch in the header follows the alerts server. The purchase is
 * recorded before the activity starts. The test waits until the server lists WDT_HEAVY_RAIN for
 * the registered device before opening Settings. It then finds the row whose abbreviation reads
 * wdt_heavy_rain, and the header toggle labelled with the heavy-rain string. Two clicks remove the
 * type from the server and restore it, and the switch's check state follows each time.
 */
package com.valteno.android.whitelabel.fragments.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.store.TestPurchases;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.AlertsServer;

@RunWith(RobolectricTestRunner.class)
public class PaidAlertSettingsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theGroupedListAndTheHeavyRainSwitchShowAndChangeTheServersSubscription() throws Exception {
        TestPurchases.ownEssentialsPack();
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        AlertsServer.Device device = standIn.registeredDevice();
        // Waiting here makes sure the subscription exists on the server before Settings reads it,
        // so the checked row below reflects it.
        MainLooper.idleUntil(() -> device.types.contains("WDT_HEAVY_RAIN"));
        activity.showSettings();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("Settings").getView();
        MainLooper.idleUntil(list::isEnabled);

        // The grouped list's heavy-rain row shows the server's subscription.
        ListAdapter adapter = list.getAdapter();
        Checkable row = null;
        // Starts at 1 to skip the header at position 0. The last matching row wins, and row stays
        // null if no row matches.
        for (int i = 1; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            TextView code = item.findViewById(R.id.alertAbbrev);
            // The row shows the code in lower case, so the match is against wdt_heavy_rain rather
            // than the server's upper-case type.
            if (code != null && code.getText().toString().equals("wdt_heavy_rain")) {
                row = item.findViewById(R.id.alertCheck);
            }
        }
        assertTrue(row.isChecked());

        // The switch at the top ends it on the server; another tap takes it again.
        ViewGroup header = (ViewGroup) adapter.getView(0, null, list);
        CheckBox heavyRain = null;
        for (int i = 0; i < header.getChildCount(); i++) {
            TextView label = header.getChildAt(i).findViewById(R.id.itemLabel);
            if (label != null && label.getText().toString().equals(activity.getString(R.string.settingsHeavyRainLabel))) {
                heavyRain = header.getChildAt(i).findViewById(R.id.itemToggle);
            }
        }
        assertTrue(heavyRain.isChecked());
        heavyRain.performClick();
        MainLooper.idleUntil(() -> !device.types.contains("WDT_HEAVY_RAIN"));
        assertFalse(device.types.contains("WDT_HEAVY_RAIN"));
        // Checked after the wait, once the server has dropped the type.
        assertFalse(heavyRain.isChecked());
        heavyRain.performClick();
        MainLooper.idleUntil(() -> device.types.contains("WDT_HEAVY_RAIN"));
        assertTrue(device.types.contains("WDT_HEAVY_RAIN"));
        assertTrue(heavyRain.isChecked());
    }
}
