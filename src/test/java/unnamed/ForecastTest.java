package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

    private static byte[] megafeed() throws Exception {
        try (InputStream in = ForecastTest.class.getResourceAsStream("/megafeed.plist")) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theMegafeedBecomesConditionsAndForecastsInTheChosenUnits() throws Exception {
        WeatherReport report = new WeatherReport(new GeoPoint(35.78, -78.64));
        report.onResult(megafeed(), null);

        assertEquals("Raleigh", report.getLocation().getCity());
        CurrentConditions now = report.getCurrentConditions();
        assertEquals("Sunny", now.getWeather());
        assertTrue(now.getTemperatureText(), now.getTemperatureText().startsWith("86"));
        assertEquals(1, report.getDailyForecasts().size());
        assertTrue(report.loadBundled().contains("The current forecast for Raleigh"));

        AppSettings.setUnitSystem("metric");
        WeatherReport metric = new WeatherReport(new GeoPoint(35.78, -78.64));
        metric.onResult(megafeed(), null);
        assertTrue(metric.getCurrentConditions().getTemperatureText(),
                metric.getCurrentConditions().getTemperatureText().startsWith("30"));
        assertTrue(metric.getDailyForecasts().get(0).getHighTempText().startsWith("32"));
    }
}
