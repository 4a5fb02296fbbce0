package com.valteno.android.whitelabel.fragments.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.mediaViewer.MediaViewerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theVideoFeedsThumbnailPlaysItsMp4Source() throws Exception {
        standIn.put("video.weather.example/live.rss", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item>"
                + "<title>Live radar</title>"
                + "<media:content url=\"https://video.weather.example/live.m3u8\" type=\"application/x-mpegURL\" width=\"640\" height=\"360\"/>"
                + "<media:content url=\"https://video.weather.example/live.mp4\" type=\"video/mp4\" width=\"640\" height=\"360\"/>"
                + "<media:thumbnail url=\"https://video.weather.example/live.jpg\" width=\"250\" height=\"141\"/>"
                + "</item></channel></rss>");
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        LiveVideoFragment live = LiveVideoFragment.newInstance("https://video.weather.example/live.rss", null);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fullScreenLayout, live).commitNow();

        // Once the feed is in, a tap on the thumbnail plays the clip's best source.
        MainLooper.idleUntil(() -> {
            live.getView().findViewById(R.id.videoThumbnail).performClick();
            ShadowLooper.idleMainLooper();
            return activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout) instanceof MediaViewerFragment;
        });
        MediaViewerFragment viewer = (MediaViewerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout);
        assertEquals("https://video.weather.example/live.mp4", viewer.getLink());
        VideoView video = (VideoView) ((ViewGroup) viewer.getView()).getChildAt(0);
        assertEquals("https://video.weather.example/live.mp4", shadowOf(video).getVideoURIString());
    }
}
