/*
 * Checks the first screen of a fresh start and the licence refusal that follows. Setting up
 * WHTMainActivity must put the sidebar in rootInterface and the location page in content_frame.
 * Only after the main looper is drained does the licence check answer: it starts
 * WDTLicenseDialogActivity with dialog id 0 and finishes the activity. A second launch is refused
 * the same way.
 */
package com.valteno.android.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.application.licensing.WDTLicenseDialogActivity;
import com.valteno.android.whitelabel.fragments.location.WHTLocationFragment;
import com.valteno.android.whitelabel.interfaces.sidebar.WHTSidebarInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheSidebarWithPageZeroItemZeroThenTheLicenceCheckRefuses() {
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();

        // Checked right after setup, before the main looper is drained and the licence answer has
        // come in.
        Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface);
        assertTrue(root instanceof WHTSidebarInterface);
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(content instanceof WHTLocationFragment);

        // The licence server stand-in refuses: the buy-or-quit dialog replaces the app.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WDTLicenseDialogActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default, so a missing extra fails the check instead of passing as 0.
        assertEquals(0, next.getIntExtra(activity.getPackageName() + ".licenseDialogId", -1));
        assertTrue(activity.isFinishing());

        // Launched again, the app is still unlicensed.
        WHTMainActivity again = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Only the started class is checked on the second launch, not the dialog id.
        assertEquals(WDTLicenseDialogActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
