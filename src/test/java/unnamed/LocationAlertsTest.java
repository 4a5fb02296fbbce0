package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.location.alert.LocationAlertListFragment;
import com.valteno.android.whitelabel.fragments.location.alert.WHTLocationAlertDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationAlertsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theLocationsWarningsAreListedAndATapOpensTheAlert() throws Exception {
        // The alert list feed answers for the location's tile.
        standIn.put("alert-list.example/feeds/mwr/alertlist",
                "{\"alerts\":[{\"id\":\"A1\",\"code\":\"TOR\",\"type\":\"warning\",\"title\":\"Tornado Warning\","
                        + "\"text\":\"Take shelter now.\",\"expires\":\"2030-06-01T20:00:00Z\"}]}");
        WHTMainActivity activity = ForecastTest.startAtRaleigh();
        // Both checks are needed: getAlerts() can still be null before the feed answers, and the
        // isEmpty() test alone would then throw.
        MainLooper.idleUntil(() -> LocationManager2.getInstance().getSelectedLocation().getAlerts() != null
                && !LocationManager2.getInstance().getSelectedLocation().getAlerts().isEmpty());
        // Drains the main looper once more, so work the alert update posted, such as filling the
        // list adapter, has run before the fragments are read.
        ShadowLooper.idleMainLooper();

        // Stays null if no child is a LocationAlertListFragment, and then getListView() below
        // throws; if several match, the loop keeps the last one.
        LocationAlertListFragment list = null;
        for (android.support.v4.app.Fragment child : activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) {
            if (child instanceof LocationAlertListFragment) {
                list = (LocationAlertListFragment) child;
            }
        }
        ListView rows = list.getListView();
        assertEquals(1, rows.getAdapter().getCount());
        // Passing null as the convert view makes the adapter inflate a fresh row, the same way the
        // list would for its first row.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        TextView title = row.findViewById(R.id.alertTitle);
        assertEquals("Tornado Warning", title.getText().toString());

        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first started activity may not be the detail screen; in that case only one more is
        // taken, so any extra activity before the detail screen would fail the assertion below.
        if (!open.getComponent().getClassName().equals(WHTLocationAlertDetailActivity.class.getName())) {
            // The licence refusal came first.
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(WHTLocationAlertDetailActivity.class.getName(), open.getComponent().getClassName());
        WDTAlert alert = open.getExtras().getParcelable("alert");
        assertEquals(WDTAlert.AlertType.WARNING, alert.getAlertType());

        ActivityController<WHTLocationAlertDetailActivity> controller = Robolectric.buildActivity(WHTLocationAlertDetailActivity.class, open).setup();
        ShadowLooper.idleMainLooper();
        WHTLocationAlertDetailActivity detail = controller.get();
        assertEquals("Tornado Warning", ((TextView) detail.findViewById(R.id.alertTitle)).getText().toString());
        // Only the "until " prefix is checked, so the rest of the expiry text, which depends on
        // formatting and time zone, does not matter.
        assertTrue(((TextView) detail.findViewById(R.id.alertExpiry)).getText().toString().startsWith("until "));

        // A rotation rebuilds the screen with the same alert.
        detail = controller.recreate().get();
        // Recreate delivers lifecycle callbacks; idling lets any posted binding finish before the
        // title is read from the new instance.
        ShadowLooper.idleMainLooper();
        assertEquals("Tornado Warning", ((TextView) detail.findViewById(R.id.alertTitle)).getText().toString());
    }
}
