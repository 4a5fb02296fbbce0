package com.valteno.android.whitelabel.fragments.media;

import com.google.gson.JsonObject;
import com.valteno.android.utils.JsonUtils;

import unnamed.MediaFeedUploader;

/**
 * Builds the social-report feed (and uploader) that a page's config describes: "vendorId",
 * "partitionId", "channelName", "channelId", "type" and "uploadEnabled". A factory can be pointed
 * at another source of the same partition (for example "mediaAlerts").
 */
public class JournalistFeedFactory {

    private final JsonObject feedData;
    private String source;

    public JournalistFeedFactory(JsonObject feedData) {
        this.feedData = feedData;
    }

    public static Object create(JsonObject feedData) {
        MediaFeedUploader feed = new MediaFeedUploader();
        feed.setVendorId(JsonUtils.getString(feedData, "vendorId"));
        feed.setPartitionId(JsonUtils.getString(feedData, "partitionId"));
        feed.setChannelName(JsonUtils.getString(feedData, "channelName"));
        feed.setChannelId(JsonUtils.getString(feedData, "channelId"));
        feed.setType2(JsonUtils.getString(feedData, "type"));
        feed.setUploadEnabled(JsonUtils.getBoolean(feedData, "uploadEnabled"));
        return feed;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The feed of this factory's config, read from its source when one is set. */
    public MediaFeedUploader createFeed() {
        MediaFeedUploader feed = (MediaFeedUploader) create(feedData);
        if (source != null) {
            feed.setType2(source);
        }
        return feed;
    }
}
