/*
 * Keeps one process-wide table of active alert events per location, filled from a push-alert
 * subscription and watched through Observable. getInstance lazily creates the instance and its
 * caches. fetchActiveEvents does nothing until setEnabled(true), and the fetching flag blocks
 * overlapping requests until a response arrives or resetFetching clears it. Each successful
 * response replaces the list of every location it names, drops locations it omits, and then
 * notifies observers. fetchAlertText loads one alert's text on demand and caches it briefly under
 * a key built from its alertable location and id.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.utils.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class AlertRepository extends Observable {
    public interface TextCallback {
        void onTextReady(String text);
    }

    private static AlertRepository instance;

    /**
     * enabled starts false in initCaches. fetching is true from the start of a subscribeTopics
     * request until its callback runs.
     */
    private boolean enabled, fetching;
    private String activeEventId;
    private Map<String, List<WDTCustomAlert>> alertsByLocation;
    /**
     * Keys have the form "alertableLocationId.id", and each entry is removed after a delay set in
     * fetchAlertText.
     */
    private Map<String, String> textCache;

    // Singleton access
    public static synchronized AlertRepository getInstance() {
        // The method is synchronized, so concurrent first calls create a single instance, and
        // initCaches runs before anyone gets the reference.
        if (instance == null) {
            instance = new AlertRepository();
            instance.initCaches();
        }
        return instance;
    }

    private AlertRepository() {
        // Nothing. Called from getInstance()
    }

    private void initCaches() {
        this.alertsByLocation = new HashMap<>();
        this.textCache = new HashMap<>();
        this.enabled = false;
    }

    public String getActiveEventId() {
        return activeEventId;
    }

    public List<WDTCustomAlert> getAlertsForLocation(String locationId) {
        return alertsByLocation.get(locationId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void fetchActiveEvents() {
        // If a callback never arrives, fetching stays true and every later call returns here until
        // resetFetching is called.
        if (!this.enabled || this.fetching) {
            return;
        }
        this.fetching = true;

        // These are the fields asked of each active event. fetchAlertText asks only for "text".
        String[] topics = { "title", "expireTime", "id", "eventType", "eventData", "eventKey", "text" };

        PushAlertManager.getInstance().subscribeTopics(topics, new PushAlertManager.ResultCallback() {
            @Override
            public void onResult(JsonObject response, IOException error) {
                // Both values are reset before the error check, so a failed request still unblocks
                // the next fetch and clears activeEventId. On error the cached lists are kept and
                // observers are not notified.
                fetching = false;
                activeEventId = null;

                if (error != null || response == null) {
                    return;
                }

                JsonArray locations = JsonUtils.getJsonArray(response, "activeEventLocations");
                Set<String> updatedLocIds = new HashSet<>();

                if (locations != null) {
                    for (int i = 0; i < locations.size(); i++) {
                        JsonObject locationData = JsonUtils.getJsonObjectAt(locations, i);
                        if (locationData == null) {
                            continue;
                        }

                        JsonArray activeEvents = JsonUtils.getJsonArray(locationData, "activeEvents");
                        String locationId = JsonUtils.getString(locationData, "locationId");

                        List<WDTCustomAlert> alertsForLoc = new ArrayList<>();
                        // A location is recorded even with zero events, so it stays as an empty
                        // list. A missing activeEvents array counts as zero events.
                        updatedLocIds.add(locationId);

                        for (int j = 0; activeEvents != null && j < activeEvents.size(); j++) {
                            JsonObject alertData = JsonUtils.getJsonObjectAt(activeEvents, j);
                            if (alertData == null) {
                                continue;
                            }

                            WDTCustomAlert alert = new WDTCustomAlert(alertData);
                            alert.setId(JsonUtils.getString(alertData, "id"));
                            // alertableLocationId is read from the location entry, not the event,
                            // so every alert of one location shares it. fetchAlertText pairs it
                            // with the alert id.
                            alert.setAlertableLocationId(JsonUtils.getString(locationData, "alertableLocationId"));
                            alertsForLoc.add(alert);
                        }

                        // put replaces the whole list, so events missing from this response
                        // disappear. If two entries carry the same locationId, the later one wins.
                        alertsByLocation.put(locationId, alertsForLoc);
                    }
                }

                // Remove absent locations
                for (String locId : new HashSet<>(alertsByLocation.keySet())) {
                    if (!updatedLocIds.contains(locId)) {
                        alertsByLocation.remove(locId);
                    }
                }

                // Without setChanged, notifyObservers would not call any observer.
                setChanged();
                notifyObservers();
            }
        });
    }

    public void resetFetching() {
        this.fetching = false;
    }

    public void fetchAlertText(final WDTCustomAlert alert, TextCallback callback) {
        if (callback == null) {
            return;
        }

        // For example, alertable location "L1" and alert id "42" give the key "L1.42".
        final String key = String.format("%s.%s", alert.getAlertableLocationId(), alert.getId());
        String cached = textCache.get(key);

        // On a cache hit the callback runs synchronously, before this method returns.
        if (cached != null) {
            callback.onTextReady(cached);
            return;
        }

        String[] topics =  new String[] { "text" };

        PushAlertManager.getInstance().sendTopicSubscription(alert.getId(), alert.getAlertableLocationId(), topics, new PushAlertManager.ResultCallback() {
            @Override
            public void onResult(JsonObject response, IOException error) {
                String text = null;

                if (error == null && response != null) {
                    JsonObject alertResp = JsonUtils.getJsonObject(response, "activeEvent");

                    if (alertResp != null) {
                        // Each two-character backslash-n sequence in the text becomes a real
                        // newline.
                        text = StringUtils.replaceLiteral(JsonUtils.getString(alertResp, "text"), "\\n", "\n");
                    }
                }

                if (text != null) {
                    textCache.put(key, text);
                } else {
                    // On failure the key is removed, so the next call sends a new request instead
                    // of reading a stale value.
                    textCache.remove(key);
                }

                // The callback receives null when the request failed or the response had no
                // activeEvent.
                callback.onTextReady(text);

                // Only keep the text cached for a short time
                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textCache.remove(key);
                    }
                }, WDTDate.MILLIS_PER_MINUTE * 2);
            }
        });
    }
}
