/*
 * Opens Settings with location permission granted and no StandIn rule, then checks the free alert
 * list, the metric-units switch and the tracking item. The adapter holds the header plus the free
 * pack's alert types, with the tornado row first. Clicking the metric item flips
 * AppSettings.isMetric from false to true. Clicking tracking turns LightningTiming on and then off
 * again.
 */
package com.valteno.android.whitelabel.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.whitelabel.WHTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppSettings;
import unnamed.LightningTiming;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsListTheAlertTypesAndSwitchUnitsAndTracking() {
        // Granted before the activity is built, so the permission is already in place when
        // tracking is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        activity.showSettings();
        ShadowLooper.idleMainLooper();

        WHTSettingsFragment settings = (WHTSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("Settings");
        ListView list = (ListView) settings.getView();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The free pack's alert types, after the header.
        assertEquals(4, adapter.getCount());
        // The count of 4 is the header plus three alert rows. Position 1 is the first alert row.
        View row = adapter.getView(1, null, list);
        assertEquals("tow", ((TextView) row.findViewById(R.id.alertAbbrev)).getText().toString());
        assertEquals("Tornado Warning", ((TextView) row.findViewById(R.id.alertDescText)).getText().toString());

        View header = adapter.getView(0, null, list);
        // findViewById returns the first itemLabel in the header, and that label's grandparent is
        // taken as the clickable item. The next assertion confirms it is the metric one.
        View metric = (View) header.findViewById(R.id.itemLabel).getParent().getParent();
        assertEquals(activity.getString(R.string.settingsUseMetricUnitsLabel),
                ((TextView) metric.findViewById(R.id.itemLabel)).getText().toString());
        assertFalse(AppSettings.isMetric());
        metric.performClick();
        assertTrue(AppSettings.isMetric());

        // Found by its own id, unlike the metric item, so its place in the header does not matter.
        View tracking = header.findViewById(R.id.bgTrackingItem);
        // Shown off while no tracking runs; a tap (permission granted) turns it on.
        android.widget.CheckBox toggle = tracking.findViewById(R.id.itemToggle);
        assertFalse(toggle.isChecked());
        // The second tap below is checked only through LightningTiming, not through the box.
        tracking.performClick();
        assertTrue(toggle.isChecked());
        assertTrue(LightningTiming.isEnabled());
        tracking.performClick();
        assertFalse(LightningTiming.isEnabled());
    }
}
