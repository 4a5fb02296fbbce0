package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.location.WHTLocationFragment;
import com.cbcnm.iapp.sld.android.wral.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theLocationScreenShowsTheSelectedLocationsForecastAndLoadsItAgainAfterAFailure() throws Exception {
        // The assertions look for "86°F", so the unit system is set before the activity starts and
        // reads it.
        AppSettings.setUnitSystem("us");
        standIn.remove("api.weather.example/feeds/mobile/mega2.php");
        WHTMainActivity activity = ForecastTest.startAtRaleigh();
        // Waits until the location manager's HTTP client has had its answer, here the failure, so
        // the check below sees the screen after the failed load.
        MainLooper.idleUntilAnswered(LocationManager2.getInstance().getHttpClient());

        // The first load fails; the one-minute refresh asks the weather feed (the stand-in's test
        // data) again for the forecast.
        WHTLocationFragment screen = (WHTLocationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<String> shown = new ArrayList<>();
        ForecastTest.collectText(screen.getView(), shown);
        // The collected strings are passed as the message, so a failure shows everything the
        // screen displayed.
        assertFalse(shown.toString(), shown.contains("86°F"));
        standIn.put("api.weather.example/feeds/mobile/mega2.php", ForecastTest.megafeed());
        // The one-minute refresh comes round.
        Field refresh = WHTLocationFragment.class.getDeclaredField("refreshRunnable");
        refresh.setAccessible(true);
        ((Runnable) refresh.get(screen)).run();
        MainLooper.idleUntil(() -> {
            // Clearing on each poll keeps texts from earlier passes from counting toward the 86°F
            // check.
            shown.clear();
            ForecastTest.collectText(screen.getView(), shown);
            return shown.contains("86°F");
        });
        assertTrue(shown.toString(), shown.contains("Raleigh"));
        assertTrue(shown.toString(), shown.contains("86°F"));
        // The summary may sit inside a longer text view, so containment is checked rather than an
        // exact string.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("Sunny and hot.")));
    }
}
