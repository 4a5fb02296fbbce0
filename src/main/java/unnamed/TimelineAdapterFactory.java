/*
 * Builds a list adapter for one user's timeline from the screen name and optional user id set
 * through setTimelineParams, as a DataFeed subclass whose endpoint is null.
 */
package unnamed;

import android.content.Context;

import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.ak;
import com.twitter.sdk.android.tweetui.al;
import com.twitter.sdk.android.tweetui.t;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TimelineAdapterFactory extends DataFeed {

    private String screenName;
    private String userId;


    public TweetTimelineListAdapter createAdapter(Context context) {
        TweetTimelineListAdapter adapter = null;

        // Without a context or a screen name no adapter is built and null is returned, so
        // setTimelineParams must run first.
        if (context != null && screenName != null) {
            t timeline;
            ak.a builder;

            // Make a timeline using userId first if possible
            if (userId != null) {
                ak.a userBuilder = new ak.a();
                builder = userBuilder.a(userId, screenName);
                timeline = builder.a();
            } else {
                // Without a user id, the timeline is built from screenName alone.
                al.a userBuilder = new al.a();
                userBuilder = userBuilder.a(screenName);
                timeline = userBuilder.a();
            }

            // The timeline from either branch goes into an adapter builder bound to the given
            // context.
            TweetTimelineListAdapter.Builder adapterBuilder = new TweetTimelineListAdapter.Builder(context);
            adapter = adapterBuilder.a(timeline).a();
        }

        return adapter;
    }



    @Override
    protected String getEndpoint() {
        return null;
    }

    /**
     * Either value may be null; a null userId selects the screen-name-only branch in
     * createAdapter.
     */
    public void setTimelineParams(String _screenName, String _userId) {
        screenName = _screenName;
        userId = _userId;
    }


    @Override
    protected Map getParams() {
        return getParamMap();
    }

    @Override
    protected void onDataReceived(Object adapter, String data) {

    }

    @Override
    protected ArrayList<ValueHolder> createItems(ArrayList<?> adapters) {
        return null;
    }

    protected HashMap<String, String> getParamMap() {
        return null;
    }
}
