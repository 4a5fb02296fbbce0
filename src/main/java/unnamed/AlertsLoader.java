/*
 * Keeps the list of active alerts and tells observers when it is replaced. refresh asks
 * PushAlertManager for station alerts unless a fetch is already running, or unless the load is not
 * forced and the cache is still fresh. On success it marks the load done and records the time
 * before passing the JSON to onResult. On failure it only stores the error text. onResult rebuilds
 * the list from the active_alerts array and notifies observers with the list itself.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertsLoader extends ItemListLoader {

    private List<Alert> alerts = new ArrayList<>();

    @Override
    protected Map getHeaders() {
        return getParamsMap();
    }

    @Override
    public void refresh(final boolean load) {
        // While a fetch is in flight, calls return without starting another.
        if (state != null && state == LoadState.LOADING) {
            return;
        }

        if (load || isCacheExpired()) {
            state = LoadState.LOADING;

            PushAlertManager.getInstance().fetchStationAlerts(new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException e) {
                    if (e == null) {
                        state = LoadState.DONE;
                        errorMessage = null;
                        date = WDTDate.now();

                        AlertsLoader.this.onResult(result, null);
                    } else {
                        // Failure updates state and message only: observers are not notified and
                        // the previous list stays.
                        state = LoadState.FAILED;
                        errorMessage = e.getLocalizedMessage();
                    }
                }
            });
        }
    }

    @Override
    protected void onResult(Object result, String error) {

        if (result != null) {
            // The list is cleared before parsing, so a result without active_alerts still notifies
            // observers, with an empty list.
            alerts.clear();

            JsonArray jsonActiveAlerts = JsonUtils.getJsonArray((JsonObject) result, "active_alerts");
            if (jsonActiveAlerts != null) {
                List<Alert> alertList = AlertAdapter.parseAlerts(jsonActiveAlerts);
                if (alertList != null) {
                    for (Alert alert : alertList) {
                        alerts.add(alert);
                    }
                }
            }

            setChanged();
            // Observers receive the same list object that getItems returns, so a later refresh
            // changes what they already hold.
            notifyObservers(alerts);
        }
    }

    protected String getUrl() {
        return null;
    }

    @Override
    public List<Alert> getItems() {
        return alerts;
    }

    @Override
    public int getItemCount() {

        return alerts != null ? alerts.size() : 0;
    }

    protected HashMap<String, String> getParamsMap() {
        return null;
    }
}
