package unnamed;

import static org.junit.Assert.assertTrue;

import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.location.WHTLocationFragment;
import com.cbcnm.iapp.sld.android.wral.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theLocationScreenShowsTheSelectedLocationsForecast() throws Exception {
        AppSettings.setUnitSystem("us");
        WHTMainActivity activity = ForecastTest.startAtRaleigh();
        ShadowLooper.idleMainLooper();

        // The location screen asks the weather feed (the stand-in's test data) for the forecast.
        WHTLocationFragment screen = (WHTLocationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<String> shown = new ArrayList<>();
        MainLooper.idleUntil(() -> {
            shown.clear();
            ForecastTest.collectText(screen.getView(), shown);
            return shown.contains("Raleigh");
        });
        assertTrue(shown.toString(), shown.contains("Raleigh"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("86")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("Sunny and hot.")));
    }
}
