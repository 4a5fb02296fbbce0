package unnamed;

import static org.junit.Assert.assertEquals;

import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.pushlib.PushAlertManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AlertsServer;

@RunWith(RobolectricTestRunner.class)
public class StationAlertsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theConfirmedStationsActiveAlertsAreLoaded() throws Exception {
        AlertsServer.Device device = standIn.registeredDevice();
        PushAlertManager.getInstance().confirmStation("ABC", null);
        MainLooper.idleUntil(() -> device.body.has("stationID"));
        assertEquals("ABC", device.body.get("stationID").getAsString());

        AlertsLoader loader = new AlertsLoader();
        // The loader is polled below rather than read at once, since items arrive only after the
        // refresh's work runs on the looper.
        loader.refresh(true);
        MainLooper.idleUntil(() -> loader.getItemCount() > 0);
        assertEquals(1, loader.getItemCount());
        assertEquals(7, loader.getItems().get(0).getAlertId());
        assertEquals("Schools close early today", loader.getItems().get(0).getSubject());
    }
}
