/*
 * Checks the Manage Locations list: selecting a row, removing one through the confirm dialog, and
 * the add button's label at and below the three-location limit. Push is turned off and three
 * locations are added to LocationManager2 before the activity starts, so the list is built from
 * them. The page is opened with MapTest.show.
 */
package com.valteno.android.whitelabel.fragments.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.map.MapTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class LocationListTest {

    @Test
    public void theListSelectsAndRemovesSavedLocationsWithinTheLocationLimit() {
        LocationManager2 locations = LocationManager2.getInstance();
        locations.setPushEnabled(false, null, null);
        locations.addLocation(new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64)), null);
        locations.addLocation(new WDTLocation("Durham", new GeoPoint(35.99, -78.90)), null);
        locations.addLocation(new WDTLocation("Cary", new GeoPoint(35.79, -78.78)), null);
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        Fragment screen = MapTest.show(activity, "Manage Locations");
        ListView list = screen.getView().findViewById(R.id.locationListView);
        TextView add = screen.getView().findViewById(R.id.addLocationLayout);
        assertEquals(3, list.getAdapter().getCount());
        // The free features allow three locations: at the limit the button leads to the store.
        assertEquals("More Locations...", add.getText().toString());

        // Position 1 is Durham, the second location added, so the list follows the order of
        // adding.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Durham", locations.getSelectedLocation().getName());

        // The adapter builds the row view for position 1, and the long-click listener is called
        // directly with it.
        View durham = list.getAdapter().getView(1, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, durham, 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Remove Durham?", shadowOf(confirm).getMessage().toString());
        // Confirming removes Durham, and the main looper is drained so the removal and the label
        // update are done before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, locations.getLocationCount());
        // Removing the selected Durham moves the selection to Raleigh.
        assertEquals("Raleigh", locations.getSelectedLocation().getName());
        // Two of the three allowed locations are in use now, so the button asks to add rather than
        // to buy.
        assertEquals("Add Location...", add.getText().toString());
    }
}
