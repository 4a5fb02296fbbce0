package unnamed;

import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;

/**
 * Brings up a location that a push alert is about: selects it and fetches its alerts again.
 */
public class AlertHelper {

    public static void handle(WDTLocation location) {
        if (location != null) {
            LocationManager2.getInstance().selectLocation(location);
            location.refreshAlerts();
            location.refreshCustomAlerts();
            location.refreshLightning();
        }
    }
}
