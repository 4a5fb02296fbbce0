/*
 * Checks how TimelineAdapterFactory builds a tweet timeline adapter from its parameters. With no
 * parameters it returns null. A screen name alone and a screen name with a list name each give a
 * different timeline class, with a() returning "station" or "station/weather-team". The test also
 * checks that the Twitter login manager reports no signed-in account.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.ak;
import com.twitter.sdk.android.tweetui.al;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterTimelineTest {

    @Test
    public void aScreenNameGivesItsTimelineAndAUserIdItsList() {
        Application app = RuntimeEnvironment.getApplication();
        TimelineAdapterFactory factory = new TimelineAdapterFactory();
        // No parameters have been set yet, so the factory has nothing to build and returns null.
        assertNull(factory.createAdapter(app));

        factory.setTimelineParams("station", null);
        TweetTimelineListAdapter user = factory.createAdapter(app);
        assertTrue(user.getTimeline() instanceof al);
        assertEquals("station", user.getTimeline().a());

        // Reusing the same factory shows that a second call replaces the earlier parameters rather
        // than adding to them.
        factory.setTimelineParams("station", "weather-team");
        TweetTimelineListAdapter list = factory.createAdapter(app);
        assertTrue(list.getTimeline() instanceof ak);
        assertEquals("station/weather-team", list.getTimeline().a());

        // Started with the app; no Twitter account signs in here.
        assertFalse(TwitterLoginManager.getInstance().isLoggedIn());
    }
}
