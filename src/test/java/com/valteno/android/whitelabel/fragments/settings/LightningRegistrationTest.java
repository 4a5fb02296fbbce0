/*
 * Drives the lightning registration screen with three emails in turn, on one activity. An invalid
 * address keeps the activity open, shows an alert dialog once the looper idles, and stores no
 * device token. An empty address also keeps it open, and the EULA button starts the EULA activity.
 * A valid address finishes the screen with RESULT_OK and stores the email through LightningTiming.
 * The finishing case comes last because the later steps need the activity still open.
 */
package com.valteno.android.whitelabel.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.cbcnm.iapp.sld.android.wral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.LightningTiming;

@RunWith(RobolectricTestRunner.class)
public class LightningRegistrationTest {

    @Test
    public void onlyAValidEmailRegistersAndTheEulaOpens() {
        WHTLightningRegistrationActivity activity = Robolectric.buildActivity(WHTLightningRegistrationActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.email);

        email.setText("not-an-email");
        activity.findViewById(R.id.registerButton).performClick();
        assertFalse(activity.isFinishing());
        // The dialog is looked for only after the main looper runs posted work.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // There is no token after the rejected email. The final check shows the same token filled
        // by the valid address.
        assertNull(LightningTiming.getDeviceToken());

        email.setText("");
        activity.findViewById(R.id.registerButton).performClick();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.eulaButton).performClick();
        assertEquals(WHTLightningEulaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        email.setText("storm@example.com");
        activity.findViewById(R.id.registerButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("storm@example.com", LightningTiming.getDeviceToken());
    }
}
