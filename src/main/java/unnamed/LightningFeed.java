package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.JsonUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Lightning near a location: the time of the latest strike within the alert radius, fetched
 * while the lightning feature is on. The feed answers
 * {"strikes": [{"time": "2026-06-01T18:30:00Z", "distance": 4.2}, ...]}, newest first.
 */
public class LightningFeed extends LocationFeed {

    private static boolean active = false;

    private WDTDate latestStrike;

    /** The latest strike, as minutes from now (negative: it was in the past). */
    public static class Strike {
        private final WDTDate time;

        Strike(WDTDate time) {
            this.time = time;
        }

        public long getMinutes() {
            return time.minutesToNow();
        }
    }

    public LightningFeed(GeoPoint location) {
        super(location);
        setCacheAge(DateTimeUtils.MILLIS_PER_MINUTE);
    }

    /** Whether lightning is fetched at all (the lightning feature). */
    public static void setActive(boolean isActive) {
        active = isActive;
    }

    @Override
    public void refresh(boolean load) {
        if (active) {
            super.refresh(load);
        }
    }

    @Override
    protected String getUrl() {
        return location == null ? null : String.format(Locale.US,
                "https://lightning.weather.example/strikes?lat=%.3f&lon=%.3f&radius=%d",
                location.latitude, location.longitude, LightningTiming.getTimeRange());
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onResult(Object result, String error) {
        JsonObject json = result instanceof byte[] ? JsonUtils.fromBytes((byte[]) result) : null;
        JsonArray strikes = json != null ? JsonUtils.getJsonArray(json, "strikes") : null;
        JsonObject newest = strikes != null ? JsonUtils.getJsonObjectAt(strikes, 0) : null;
        latestStrike = newest != null ? WDTDate.parseUtc(JsonUtils.getString(newest, "time")) : null;
        setChanged();
        notifyObservers(result);
    }

    /** True while a strike is recent enough that the all-clear has not yet come. */
    public boolean hasLightning() {
        Strike strike = getLatestStrike();
        return strike != null && LightningTiming.getAllClearMinutes() + strike.getMinutes() >= 0;
    }

    public Strike getLatestStrike() {
        return latestStrike != null ? new Strike(latestStrike) : null;
    }
}
