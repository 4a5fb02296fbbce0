/*
 * Checks the live video section of the location page under a station config that enables video.
 * LiveVideoConfigApp stores that config before WHTApplication.onCreate, and each test opens the
 * app at Raleigh through ForecastTest.startAtRaleigh. The first test serves an RSS item with an
 * animation, an HLS source and an MP4 source. It taps the thumbnail and checks that the opened
 * MediaViewerFragment and its VideoView use the MP4. The second test serves no feed and checks
 * that the same tap opens no viewer.
 */
package com.valteno.android.whitelabel.fragments.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.application.WHTApplication;
import com.valteno.android.whitelabel.fragments.mediaViewer.MediaViewerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ForecastTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = LiveVideoTest.LiveVideoConfigApp.class)
public class LiveVideoTest {

    /** The app with a station config whose location page has live video. */
    public static class LiveVideoConfigApp extends WHTApplication {
        @Override
        public void onCreate() {
            // Committed before super.onCreate so the app starts with this config: one Weather
            // section holding a single Location item with video on and a feed address.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("lastVersion", "1.0")
                    .putString("jsonconfig_2", "{\"rootInterface\":\"Sidebar\",\"sections\":[{\"name\":\"Weather\",\"items\":["
                            + "{\"class\":\"Location\",\"title\":\"Weather\",\"image\":\"weather\",\"videoEnabled\":true,"
                            + "\"videoForecastUrl\":\"https://video.weather.example/live.rss\"}]}],\"persistentData\":{}}")
                    .commit();
            super.onCreate();
        }
    }

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theLocationScreensVideoThumbnailPlaysItsMp4Source() throws Exception {
        // An item with an animation (its frames) is read like any other.
        standIn.put("video.weather.example/live.rss", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item>"
                + "<title>Live radar</title>"
                + "<animation xmlns=\"urn:x-valteno.com:rss-animation-extension-1.0\" width=\"640\" height=\"360\" cycles=\"2\" frameDuration=\"0.5\" pauseDuration=\"1\">"
                + "<frame url=\"https://video.weather.example/f1.png\"/></animation>"
                + "<media:content url=\"https://video.weather.example/live.m3u8\" type=\"application/x-mpegURL\" width=\"640\" height=\"360\"/>"
                + "<media:content url=\"https://video.weather.example/live.mp4\" type=\"video/mp4\" width=\"640\" height=\"360\"/>"
                + "<media:thumbnail url=\"https://video.weather.example/live.jpg\" width=\"250\" height=\"141\"/>"
                + "</item></channel></rss>");
        // The feed is put before the app starts, so its first load of the feed can find it.
        WHTMainActivity activity = ForecastTest.startAtRaleigh();
        ShadowLooper.idleMainLooper();

        // Once the feed is in, a tap on the location screen's thumbnail plays the clip's best source.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The tap is retried on each poll: the child fragment tagged liveVideo and its view may
        // not exist yet, and a tap before the feed is in may not open the viewer. The loop ends
        // only once the full-screen slot holds a MediaViewerFragment.
        MainLooper.idleUntil(() -> {
            Fragment live = screen.getChildFragmentManager().findFragmentByTag("liveVideo");
            // Returning false keeps polling while the fragment or its view is still missing.
            if (live == null || live.getView() == null) return false;
            live.getView().findViewById(R.id.videoThumbnail).performClick();
            ShadowLooper.idleMainLooper();
            return activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout) instanceof MediaViewerFragment;
        });
        MediaViewerFragment viewer = (MediaViewerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout);
        // The MP4 is used although the HLS source is listed before it in the item.
        assertEquals("https://video.weather.example/live.mp4", viewer.getLink());
        // Relies on the viewer's root being a ViewGroup whose first child is the VideoView.
        VideoView video = (VideoView) ((ViewGroup) viewer.getView()).getChildAt(0);
        assertEquals("https://video.weather.example/live.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void aFailedVideoFeedLeavesTheSectionAsItWas() throws Exception {
        // No feed is served: its load fails with a 404.
        WHTMainActivity activity = ForecastTest.startAtRaleigh();
        // Polls against LocationManager2's HTTP client so the failed feed request has been
        // answered before the tap.
        MainLooper.idleUntilAnswered(LocationManager2.getInstance().getHttpClient());

        Fragment live = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("liveVideo");
        live.getView().findViewById(R.id.videoThumbnail).performClick();
        ShadowLooper.idleMainLooper();
        // The check is on the fragment's type, so it also passes when the full-screen slot is
        // empty.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout) instanceof MediaViewerFragment);
    }
}
