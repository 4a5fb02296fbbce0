/* Stand-in for Twitter Kit's tweet UI (a sign-in service): no Twitter account can sign in here, so a timeline's list stays empty. */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Lists a timeline's tweets. */
public class TweetTimelineListAdapter extends BaseAdapter {
    private final t timeline;

    TweetTimelineListAdapter(Context context, t timeline) {
        this.timeline = timeline;
    }

    public t getTimeline() {
        return timeline;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new IndexOutOfBoundsException();
    }

    /** Builds the adapter for a timeline. */
    public static class Builder {
        private final Context context;
        private t timeline;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder a(t timeline) {
            this.timeline = timeline;
            return this;
        }

        public TweetTimelineListAdapter a() {
            return new TweetTimelineListAdapter(context, timeline);
        }
    }
}
