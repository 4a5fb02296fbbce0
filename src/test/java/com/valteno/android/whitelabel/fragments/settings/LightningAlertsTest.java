/*
 * Walks the lightning toggle in Settings through the alerts server. The essentials pack is owned
 * and a device is registered, and the toggle leaves its indeterminate state showing on. Switching
 * it off clears the device's lightning settings. Switching it on first launches the lightning
 * registration activity; after an OK result, radius 10 and all-clear timeout 30 are sent. A final
 * direct call to PushAlertManager.setTimeRange with the same values expects an empty-object result
 * rather than an error.
 */
package com.valteno.android.whitelabel.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.application.gui.WDTTriStateCheckBox;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.store.TestPurchases;

import com.valteno.android.pushlib.PushAlertManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.AlertsServer;

@RunWith(RobolectricTestRunner.class)
public class LightningAlertsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theLightningToggleRegistersThenSendsTheLightningSettings() throws Exception {
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        AlertsServer.Device device = standIn.registeredDevice();
        TestPurchases.ownEssentialsPack();
        activity.showSettings();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("Settings").getView();
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        CompoundButton toggle = null;
        // Scans the header rows for the one whose itemLabel matches the lightning label string and
        // takes its itemToggle. The last match wins, and toggle stays null if no row matches.
        for (int i = 0; i < header.getChildCount(); i++) {
            TextView label = header.getChildAt(i).findViewById(R.id.itemLabel);
            if (label != null && label.getText().toString().equals(activity.getString(R.string.settingsLightningAlertsLabel))) {
                toggle = header.getChildAt(i).findViewById(R.id.itemToggle);
            }
        }
        // Copied into an effectively final local so the lambdas below can capture it.
        CompoundButton lightning = toggle;
        // Bought lightning is switched on at the server, and the toggle shows the server's status.
        MainLooper.idleUntil(() -> !((WDTTriStateCheckBox) lightning).isIndeterminate());
        assertTrue(lightning.isChecked());
        // setChecked notifies the button's change listener, as a user flip would.
        lightning.setChecked(false);
        MainLooper.idleUntil(() -> device.lightningAlerts == null);
        assertNull(device.lightningAlerts);

        // Switching on asks for the registration first, then sends the radius and all-clear time.
        lightning.setChecked(true);
        // Switching on starts the registration activity first. Robolectric does not run it, so the
        // started intent is read and answered by hand.
        Intent registration = shadowOf(activity).getNextStartedActivity();
        assertEquals(WHTLightningRegistrationActivity.class.getName(), registration.getComponent().getClassName());
        // RESULT_OK with no data is the answer given here, after which the test waits for the
        // settings to reach the server.
        shadowOf(activity).receiveResult(registration, Activity.RESULT_OK, null);
        MainLooper.idleUntil(() -> device.lightningAlerts != null);
        // Both values are compared as strings through getAsString, so a numeric or a string JSON
        // value passes either way.
        assertEquals("10", device.lightningAlerts.get("radius").getAsString());
        assertEquals("30", device.lightningAlerts.get("allClearTimeout").getAsString());

        // Switching on where the server already has the settings (409) counts as done.
        List<Object> answer = new ArrayList<>();
        // The callback gets a result and an error, and whichever the error check picks is added to
        // answer. One assertion can then show the call ended with an empty-object result.
        PushAlertManager.getInstance().setTimeRange(10, 30, (result, error) -> answer.add(error != null ? error : result));
        MainLooper.idleUntil(() -> !answer.isEmpty());
        // [{}] is a list holding a single empty result object.
        assertEquals("[{}]", answer.toString());
    }
}
