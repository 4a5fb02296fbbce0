/*
 * A location feed that takes its alerts from the shared AlertRepository instead of its own
 * request, so getUrl and getHeaders return null and onResult does nothing. Construction resets the
 * repository's fetching flag and subscribes through a WeakObserver whose callback reaches the feed
 * only via a WeakReference. refresh asks the repository to fetch. Each repository notification
 * reads the list for this feed's locationId and splits it into heavy rain, tropical threat and
 * other alerts, then notifies this feed's own observers. setLocationId must be called before any
 * alerts can match.
 */
package unnamed;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.LocationCodes;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTCustomAlert;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class WeatherAlerts extends LocationFeed {
    private WeakObserver subscription;
    private String locationId, locationKey;
    private List<WDTCustomAlert> allAlerts, otherAlerts, heavyRainAlerts, tropicalThreatAlerts;

    public WeatherAlerts(GeoPoint location) {
        super(location);

        this.locationKey = LocationCodes.encodeLatLng(location);
        this.allAlerts = new ArrayList<>();
        this.otherAlerts = new ArrayList<>();
        this.heavyRainAlerts = new ArrayList<>();
        this.tropicalThreatAlerts = new ArrayList<>();

        // Clearing the flag ensures that a request left outstanding elsewhere does not block this
        // feed's first refresh.
        AlertRepository.getInstance().resetFetching();
        subscribeToAlerts();
    }

    public static void setPollingEnabled(boolean enable) {
        AlertRepository.getInstance().setEnabled(enable);
    }

    @Override
    public void setLocation(GeoPoint location) {
        String key = LocationCodes.encodeLatLng(location);

        // The flag is reset only when the encoded location actually changes. While locationKey is
        // still null, nothing is reset.
        if (locationKey != null && !locationKey.equals(key)) {
            AlertRepository.getInstance().resetFetching();
        }

        this.locationKey = key;
        super.setLocation(location);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    private void subscribeToAlerts() {
        // This guard keeps the feed to a single subscription.
        if (subscription != null) {
            return;
        }

        // Cache a ref to the repository for callback use
        final AlertRepository repository = AlertRepository.getInstance();

        subscription = new WeakObserver(this);
        subscription.attach(repository, alertsCallback(new WeakReference<>(this), repository));
    }

    private void onAlertsChanged(final AlertRepository repository) {
        // Only process location alerts while no event is active
        if (repository.getActiveEventId() != null) {
            return;
        }

        date = new WDTDate();

        List<WDTCustomAlert> alerts = repository.getAlertsForLocation(locationId);
        // List equals compares elements, so an unchanged list of equal alerts skips the split. A
        // null list, such as one for an unknown or unset locationId, keeps the previous split.
        // Observers are notified either way.
        if (alerts != null && !alerts.equals(allAlerts)) {
            List<WDTCustomAlert> otherAlerts = new ArrayList<>();
            List<WDTCustomAlert> heavyRainAlerts = new ArrayList<>();
            List<WDTCustomAlert> tropicalThreatAlerts = new ArrayList<>();

            for (int i = 0; i < alerts.size(); i++) {
                WDTCustomAlert alert = alerts.get(i);
                String eventKey = alert.getEventKey();

                // Any other key, including null, goes to otherAlerts.
                if ("WDT_HEAVY_RAIN".equals(eventKey)) {
                    heavyRainAlerts.add(alert);
                } else if ("WDT_TROPICAL_THREAT".equals(eventKey)) {
                    tropicalThreatAlerts.add(alert);
                } else {
                    otherAlerts.add(alert);
                }
            }

            // The new lists are filled completely before they are swapped in, so the getters never
            // return a half-built list.
            this.otherAlerts = otherAlerts;
            this.heavyRainAlerts = heavyRainAlerts;
            this.tropicalThreatAlerts = tropicalThreatAlerts;
            this.allAlerts = alerts;
        }

        setChanged();
        notifyObservers();
    }

    /**
     * Because this method is static, the anonymous callback captures no implicit feed reference.
     * It reaches the feed only through feedRef and skips the work once the feed has been
     * collected.
     */
    private static WeakObserver.Callback alertsCallback(final WeakReference<WeatherAlerts> feedRef,
            final AlertRepository repository) {
        return new WeakObserver.Callback() {
            @Override
            public void onChanged(Observable observable, Object obj) {
                WeatherAlerts feed = feedRef.get();
                if (feed != null) {
                    feed.onAlertsChanged(repository);
                }
            }
        };
    }

    public List<WDTCustomAlert> getOtherAlerts() { return otherAlerts; }
    public List<WDTCustomAlert> getHeavyRainAlerts() { return heavyRainAlerts; }
    public List<WDTCustomAlert> getTropicalThreatAlerts() { return tropicalThreatAlerts; }

    /**
     * A null list counts as zero, although the constructor starts every list empty.
     */
    public int countOtherAlerts() { return otherAlerts == null ? 0 : otherAlerts.size(); }
    public int countHeavyRainAlerts() { return heavyRainAlerts == null ? 0 : heavyRainAlerts.size(); }
    public int countTropicalThreatAlerts() { return tropicalThreatAlerts == null ? 0 : tropicalThreatAlerts.size(); }

    @Override
    public void refresh(boolean announce) {
        // announce is ignored. The fetch does nothing unless setPollingEnabled(true) was called
        // and no request is outstanding.
        AlertRepository.getInstance().fetchActiveEvents();
    }

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onResult(Object response, String error) {}
}
