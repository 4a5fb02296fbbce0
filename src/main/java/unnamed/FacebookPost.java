/*
 * Gives read-only access to one post's JSON. Each getter reads its field from the wrapped object
 * at call time and caches nothing. The sender's name and picture are read through the nested
 * "from" object, not from the top level.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.valteno.android.utils.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One post of a page's feed: {"message", "link", "created_time", "picture", "like_count",
 * "from": {"name", "picture"}}.
 */
public class FacebookPost {

    private final JsonObject json;

    public FacebookPost(JsonObject json) {
        this.json = json;
    }

    public String getLink() {
        return JsonUtils.getString(json, "link");
    }

    public String getMessage() {
        return JsonUtils.getString(json, "message");
    }

    public String getPictureUrl() {
        return JsonUtils.getString(json, "picture");
    }

    public int getLikeCount() {
        return JsonUtils.getInt(json, "like_count");
    }

    public String getFromName() {
        return JsonUtils.getString(JsonUtils.getJsonObject(json, "from"), "name");
    }

    public String getFromImageUrl() {
        return JsonUtils.getString(JsonUtils.getJsonObject(json, "from"), "picture");
    }

    /** When it was posted ("yyyy-MM-dd'T'HH:mm:ssZ"), or null. */
    public Date getCreatedTime() {
        String time = JsonUtils.getString(json, "created_time");
        try {
            // The pattern's Z takes a numeric offset such as "+0000". A new formatter is made on
            // each call, so none is shared between threads. Locale.US keeps parsing independent of
            // the device locale.
            return time != null ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(time) : null;
        } catch (ParseException e) {
            // A malformed time returns null, the same as a missing one, so callers cannot tell the
            // two apart.
            return null;
        }
    }
}
