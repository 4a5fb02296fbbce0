/*
 * Checks what the app sends through Google Analytics. Creating WDTApplicationStateService brings
 * the app to the front, which must send exactly one hit whose "&sc" value is "start". Showing the
 * Map page must make the last hit a screenview for "Map". Opening WHTSupportHelpActivity must not
 * add a second start hit.
 */
package com.valteno.android.analytics;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.support.WHTSupportHelpActivity;
import com.valteno.android.whitelabel.fragments.map.MapTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void theAppStartsASessionAndAPageReportsItsScreenToGoogle() {
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        // The platform runs the app-state service that the activity binds: the app comes to the front.
        Robolectric.buildService(WDTApplicationStateService.class).create();
        // The same list is read again after later steps, so it must gain the hits sent after this
        // call.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).newTracker("UA-000000-1").getSentHits();
        assertEquals(1, hits.stream().filter(hit -> "start".equals(hit.get("&sc"))).count());

        MapTest.show(activity, "Map");
        // Only the newest hit is checked, so hits sent while the page is shown must come before
        // its screenview.
        Map<String, String> last = hits.get(hits.size() - 1);
        assertEquals("Map", last.get("&cd"));
        assertEquals("screenview", last.get("&t"));

        // Opening Help starts no second session.
        Robolectric.buildActivity(WHTSupportHelpActivity.class).setup();
        // Counts start hits again over the whole list; a count of 2 would mean the second activity
        // started a new session.
        assertEquals(1, hits.stream().filter(hit -> "start".equals(hit.get("&sc"))).count());
    }
}
