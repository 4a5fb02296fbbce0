/*
 * Presents a PlaceData as a MediaItem2. getMediaItem builds a new item on every call from entry
 * fields, tagline, title and start date, and marks it as a video when a video link exists. Copying
 * relies on PlaceData's copy constructor.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.valteno.android.utils.JsonUtils;

public class MediaItem extends PlaceData implements MediaItemHolder {

    public MediaItem() {
        super();
    }

    public MediaItem(MediaItem source) {
        super(source);
    }

    @Override
    public Object clone() {
        MediaItem o = new MediaItem(this);
        return o;
    }

    @Override
    public MediaItem2
    getMediaItem() {
        MediaItem2 item = new MediaItem2();
        item.setImageUrl(getEntryField("primaryimage"));
        item.setLink(getEntryField("video"));
        item.setDescription(getEntryField("thumbnail"));
        // The link was just set from the video entry, so a missing video entry gives IMAGE.
        item.setMediaKind(item.getLink() == null ? MediaItem2.MediaKind.IMAGE : MediaItem2.MediaKind.VIDEO, null);
        item.setMediaUrl(tagline);
        item.identifier = metadata.getTitle();
        item.publishedDate = startDate;
        return item;
    }

    @Override
    public boolean isValid() {
        JsonObject json = getJsonObject();
        // Items without raw JSON count as valid. With JSON, hasPhoto must equal 1.
        return json == null || (JsonUtils.getInt(json, "hasPhoto") == 1);
    }
}
