/*
 * Follows one push alert from its JSON payload to the location it opens. The payload names a saved
 * location by its location code. The parsed alert must survive a Parcel round trip, and an unknown
 * type must parse to null. A message received by WDTGooglePushService while no activity is in
 * front must post a notification with the description as its text. The intent behind that
 * notification must start WHTMainActivity, which selects the alert's location and leaves no alert
 * in its own intent.
 */
package com.valteno.android.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.google.firebase.messaging.RemoteMessage;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.whitelabel.WHTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import unnamed.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {

    @Test
    public void aPushBecomesANotificationThatOpensTheAlertsLocation() {
        // Push is switched off so that adding the location stays on the device and sends nothing
        // to the alerts server.
        LocationManager2.getInstance().setPushEnabled(false, null, null);
        WDTLocation raleigh = new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64));
        LocationManager2.getInstance().addLocation(raleigh, null);
        // The locationCode field is what ties the alert to the Raleigh location saved just above.
        String payload = "{\"type\":\"CUSTOM\",\"description\":\"Heavy rain nearby\",\"uid\":\"7\",\"locationCode\":\""
                + raleigh.getLocationCode() + "\"}";

        WDTPushAlert alert = WDTPushAlert.parse(payload);
        Parcel parcel = Parcel.obtain();
        alert.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte written; without it the
        // read starts at the end of the data.
        parcel.setDataPosition(0);
        assertEquals(alert.toString(), WDTPushAlert.CREATOR.createFromParcel(parcel).toString());
        // An unrecognised type gives null rather than an alert, so the service has nothing to show
        // for it.
        assertNull(WDTPushAlert.parse("{\"type\":\"UNKNOWN\"}"));

        // The app is not in front: the alert goes to the status bar.
        Robolectric.buildService(WDTGooglePushService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("payload", payload)));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0, which is the id the service is expected to use.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Heavy rain nearby", shadowOf(notification).getContentText().toString());

        // Tapping it brings up the app with the alert, which leads to the alert's location.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WHTMainActivity.class.getName(), open.getComponent().getClassName());
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class, open).setup().get();
        // Runs the main looper across four seconds of posted and delayed work, so the selection
        // made after the activity starts has happened.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(raleigh, LocationManager2.getInstance().getSelectedLocation());
        // Once handled, the alert is no longer found in the activity's intent, so it is not acted
        // on twice.
        assertNull(PushAlertHelper.getAlertFromIntent(activity.getIntent()));
    }
}
