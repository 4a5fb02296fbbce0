/*
 * Follows a media push from delivery to playback. The push service posts a notification, and that
 * notification's saved intent launches the main activity, which shows the media alerts page. The
 * page's list is filled from the feed body registered with standIn. Tapping the first alert opens
 * the media viewer in the full-screen frame with the entry's video link. Order matters here: the
 * feed body is in place before anything can load it, and the activity is built from the
 * notification's intent rather than from a plain launch.
 */
package com.valteno.android.whitelabel.fragments.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.firebase.messaging.RemoteMessage;
import com.valteno.android.common.push.WDTGooglePushService;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.mediaViewer.MediaViewerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaAlertsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aMediaPushOpensTheMediaAlertsPageWhereATapPlaysTheAlertsVideo() throws Exception {
        standIn.put("api.celljournalist.com/Syndication/MediaRSSStandard?PartitionId=1&type=mediaAlerts",
                "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry latitude=\"35.8\" longitude=\"-78.6\">"
                        + "<title>Flooding downtown</title><id>m1</id><link type=\"video\" href=\"https://video.example/m1.mp4\"/></entry></feed>");
        // The message carries a single payload entry whose JSON type is MEDIA. The notification it
        // posts is fetched below with id 0.
        Robolectric.buildService(WDTGooglePushService.class).create().get().onMessageReceived(new RemoteMessage(
                Collections.singletonMap("payload", "{\"type\":\"MEDIA\",\"description\":\"Flooding downtown\",\"uid\":\"8\"}")));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Unwraps the notification's PendingIntent to the Intent it would fire, so the activity is
        // launched the way a tap on the notification would launch it.
        Intent open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class, open).setup().get();
        // Runs main-looper tasks queued for the next four seconds of simulated time, so delayed
        // work has run before the page is looked up.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);

        // The push shows the media alerts page, which lists the feed's alerts.
        WHTMediaFragment page = (WHTMediaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Media Alerts", page.getTitle());
        Fragment section = page.getChildFragmentManager().getFragments().get(0);
        ListView list = section.getView().findViewById(android.R.id.list);
        // The list fills asynchronously from the feed, so the test waits for a non-null adapter
        // with at least one row before reading item 0.
        MainLooper.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Flooding downtown", list.getAdapter().getItem(0));

        // Simulates a tap on row 0, with a null view argument and id 0.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // The viewer is looked up in the full-screen frame, not in content_frame where the media
        // page sits.
        MediaViewerFragment viewer = (MediaViewerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout);
        assertEquals("https://video.example/m1.mp4", viewer.getLink());
    }
}
