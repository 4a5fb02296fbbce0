package unnamed;

import com.google.gson.JsonObject;

/**
 * An analytics event posted on the shared bus: its data and any extra values.
 */
public class EventMessage {

    private final JsonObject data;
    private final JsonObject extra;

    public EventMessage(JsonObject data, JsonObject extra) {
        this.data = data;
        this.extra = extra;
    }

    public JsonObject getData() {
        return data;
    }

    public JsonObject getExtra() {
        return extra;
    }
}
