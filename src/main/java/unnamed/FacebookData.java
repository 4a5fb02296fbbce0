/*
 * Fetches a page's posts from the URL it is given and turns the answer's "data" array into
 * FacebookPost objects. As overrides of ItemListLoader, getUrl and getHeaders supply the request
 * and onResult takes the answer, replaces the items field and hands the new list to the observers.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valteno.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * A page's posts from its feed address: {"data": [post, ...]}.
 */
public class FacebookData extends ItemListLoader {

    private final String url;

    public FacebookData(String url) {
        this.url = url;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected Map<String, String> getHeaders() {
        // No extra request headers are sent for this feed.
        return null;
    }

    @Override
    protected void onResult(Object result, String error) {
        // Only a byte[] answer is parsed and the error text is not read, so a failed request
        // leaves json null and yields an empty list.
        JsonObject json = result instanceof byte[] ? JsonUtils.fromBytes((byte[]) result) : null;
        JsonArray data = json != null ? JsonUtils.getJsonArray(json, "data") : null;
        ArrayList<FacebookPost> posts = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                JsonObject post = JsonUtils.getJsonObjectAt(data, i);
                // Array entries that are not JSON objects are skipped, so the list can be shorter
                // than the array.
                if (post != null) {
                    posts.add(new FacebookPost(post));
                }
            }
        }
        // Observers always receive a list, which is empty when the answer was unusable.
        items = posts;
        setChanged();
        notifyObservers(items);
    }
}
