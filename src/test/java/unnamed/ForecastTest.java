/*
 * Checks two things: that the bundled megafeed document is parsed into a WeatherReport in both
 * unit systems, and that the audio forecast is played and shown once the essentials pack is owned.
 * megafeed reads the test resource. startAtRaleigh saves and selects one location before building
 * the main activity. collectText gathers the text of every TextView under a view, depth-first. The
 * first test hands bytes straight to onResult. The second hands them to the selected location's
 * megafeed and idles the looper so that the location screen updates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.media.audio.WDTAudioPlaybackService;
import com.valteno.android.whitelabel.fragments.location.WHTLocationFragment;
import com.valteno.android.whitelabel.fragments.location.audioForecast.WHTAudioForecastDetailActivity;
import com.valteno.android.whitelabel.store.TestPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

    static byte[] megafeed() throws Exception {
        // getResourceAsStream returns null for a missing resource, so a wrong path fails here with
        // a NullPointerException; try-with-resources closes the stream.
        try (InputStream in = ForecastTest.class.getResourceAsStream("/standin/api.weather.example/feeds/mobile/mega2.php")) {
            return in.readAllBytes();
        }
    }

    /** Starts the app on a saved and selected Raleigh. */
    public static WHTMainActivity startAtRaleigh() {
        LocationManager2 locations = LocationManager2.getInstance();
        locations.setPushEnabled(false, null, null);
        WDTLocation raleigh = new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64));
        locations.addLocation(raleigh, null);
        // The location is selected before the activity is built, so the app opens on its page.
        locations.selectLocation(raleigh);
        return Robolectric.buildActivity(WHTMainActivity.class).setup().get();
    }

    @Test
    public void theMegafeedBecomesConditionsAndForecastsInTheChosenUnits() throws Exception {
        // The unit system is set before onResult, so the parsed text is read in the chosen units.
        AppSettings.setUnitSystem("us");
        WeatherReport report = new WeatherReport(new GeoPoint(35.78, -78.64));
        report.onResult(megafeed(), null);

        assertEquals("Raleigh", report.getLocation().getCity());
        CurrentConditions now = report.getCurrentConditions();
        assertEquals("Sunny", now.getWeather());
        // The feed's 86°F becomes 30°C in metric: (86 − 32) × 5 / 9 = 30.
        assertEquals("86°F", now.getTemperatureText());
        assertEquals(1, report.getDailyForecasts().size());
        assertTrue(report.loadBundled().contains("The current forecast for Raleigh"));

        AppSettings.setUnitSystem("metric");
        // A new report is parsed after the switch instead of reading the first one again.
        WeatherReport metric = new WeatherReport(new GeoPoint(35.78, -78.64));
        metric.onResult(megafeed(), null);
        assertEquals("30°C", metric.getCurrentConditions().getTemperatureText());
        // The daily high is compared only on its leading "32", the Celsius value.
        assertTrue(metric.getDailyForecasts().get(0).getHighTempText().startsWith("32"));

        // Records without day_night: the conditions and the day's hourly entry are still read.
        String plain = new String(megafeed(), "UTF-8")
                .replace("<key>day_night</key><string>day</string>", "")
                .replace("<key>hourly</key><array></array>", "<key>hourly</key><array><dict><key>epoch_UTC</key>"
                        + "<integer>1780336800</integer><key>temp_F</key><real>84.0</real></dict></array>");
        // Both replacements need an exact match in the feed; if either text is absent, replace
        // leaves the document unchanged.
        WeatherReport noDayNight = new WeatherReport(new GeoPoint(35.78, -78.64));
        noDayNight.onResult(plain.getBytes("UTF-8"), null);
        assertEquals("30°C", noDayNight.getCurrentConditions().getTemperatureText());
        // The single hourly entry is the one inserted above, with temp_F 84.0.
        assertEquals(1, noDayNight.getDailyForecasts().get(0).getHourlyForecasts().size());
    }

    @Test
    public void theBoughtAudioForecastPlaysAndATapShowsItsText() throws Exception {
        // The pack is owned before the activity starts, so the location screen can offer the audio
        // forecast.
        TestPurchases.ownEssentialsPack();
        LocationManager2 locations = LocationManager2.getInstance();
        WHTMainActivity activity = startAtRaleigh();
        // The feed is handed straight to the selected location's megafeed, with no request, and
        // the idle that follows lets the screen update.
        locations.getSelectedLocation().getMegafeed().onResult(megafeed(), null);
        ShadowLooper.idleMainLooper();

        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment audio = screen.getChildFragmentManager().findFragmentByTag("audioForecast");
        String url = locations.getSelectedLocation().getAudioForecast().getAudioUrl();
        // Robolectric's MediaPlayer stands in for the device's: it knows the clip's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<Integer> status = new ArrayList<>();
        // The receiver is registered before the click, so the first status broadcast is not
        // missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast that carries no "data" extra.
                status.add(intent.getIntExtra("data", -1));
            }
        }, new IntentFilter(WDTAudioPlaybackService.ACTION_STATUS));
        audio.getView().findViewById(R.id.playAlertAudio).performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one status, with the value 0, arrived after the play click.
        assertEquals("[0]", status.toString());

        // A click on the fragment's root view, not on the play button, opens the detail page.
        audio.getView().performClick();
        // The detail page is started through the application, so the application's shadow records
        // the intent.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WHTAudioForecastDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The forecast text travels in the "forecastText" extra and is shown by the detail
        // activity.
        assertTrue(detail.getStringExtra("forecastText").contains("The current forecast for Raleigh"));
        WHTAudioForecastDetailActivity text = Robolectric.buildActivity(WHTAudioForecastDetailActivity.class, detail).setup().get();
        assertTrue(((TextView) text.findViewById(R.id.forecastText)).getText().toString().contains("The current forecast for Raleigh"));
    }

    /**
     * A view that is both a TextView and a ViewGroup adds its own text first and then its
     * children's.
     */
    static void collectText(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
