/*
 * Keeps the latest alert list for one location tile. refresh asks the push alert manager for the
 * tile's list unless a load is running or the cache is still fresh. A successful answer stamps the
 * time, and onResult parses the "alerts" array into a new list, marks the feed loaded and notifies
 * observers with that list. A failed fetch only clears the loading flag.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The watches, warnings and advisories for one location's tile, from the alert list feed
 * ({"alerts": [ {...}, ... ]}). Observers hear of each new list.
 */
public class AlertFeed extends LocationFeed {

    /**
     * Passed to every alert-list fetch.
     */
    private final String tileName;
    private List<WDTAlert> alerts = new ArrayList<>();
    private boolean loaded;
    private boolean loading;

    public AlertFeed(GeoPoint location, String tileName) {
        super(location);
        this.tileName = tileName;
        // Results count as fresh for five minutes.
        setCacheAge(5 * DateTimeUtils.MILLIS_PER_MINUTE);
    }

    @Override
    public void refresh(boolean load) {
        // A running fetch always blocks a new one. Otherwise refresh(false) 3 minutes after a load
        // returns early, while refresh(true) fetches anyway.
        if (loading || (!load && loaded && !isCacheExpired())) {
            return;
        }
        loading = true;
        PushAlertManager.getInstance().fetchAlertList(tileName, new PushAlertManager.ResultCallback() {
            @Override
            public void onResult(JsonObject result, IOException e) {
                // Cleared on failure too. The old list and time stay as they were, and observers
                // hear nothing.
                loading = false;
                if (e == null) {
                    // Stamps the fetch time on the inherited date field before parsing.
                    date = WDTDate.now();
                    AlertFeed.this.onResult(result, null);
                }
            }
        });
    }

    @Override
    protected void onResult(Object result, String error) {
        List<WDTAlert> list = new ArrayList<>();
        // A result that is not an object, or has no "alerts" array, gives an empty list that still
        // counts as loaded and is still announced.
        JsonArray array = result instanceof JsonObject ? JsonUtils.getJsonArray((JsonObject) result, "alerts") : null;
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                // Entries that are not objects are skipped.
                if (item != null) {
                    list.add(new WDTAlert(item));
                }
            }
        }
        // Replaced rather than changed in place, so a list returned earlier by getAlerts keeps its
        // old contents.
        alerts = list;
        loaded = true;
        // java.util.Observable notifies observers only after setChanged.
        setChanged();
        notifyObservers(alerts);
    }

    /** The latest list (empty before the first answer). */
    public List<WDTAlert> getAlerts() {
        return alerts;
    }

    public int getAlertCount() {
        return alerts != null ? alerts.size() : 0;
    }

    @Override
    protected String getUrl() {
        // Fetching goes through the push alert manager in refresh, so this feed supplies no URL
        // and no headers.
        return null;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }
}
