/*
 * Drives the location search from the Manage Locations page to a saved location.
 * ShadowDeviceGeocoder is given three addresses; a forward search for "27513" matches two of them
 * by postal code, and the app must show only the one with a town. Tapping that result opens
 * LocationConfirmFragment in the full-screen layout, its name field filled with the same text as
 * the result row. Saving must put "Cary NC" with Cary's coordinates first in LocationManager2's
 * list.
 */
package com.valteno.android.core.geocoder;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.ShadowDeviceGeocoder;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.location.LocationConfirmFragment;
import com.valteno.android.whitelabel.fragments.map.MapTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Locale;

/**
 * Replaces Robolectric's geocoder, which answers with sub-lists, with the test's own, which
 * answers with ArrayLists as the device does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class LocationSearchTest {

    /**
     * Every address gets the same state, so the abbreviation in the saved name is the same for all
     * of them.
     */
    private static Address address(String locality, String postalCode, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setPostalCode(postalCode);
        address.setAdminArea("North Carolina");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    @Test
    public void aPostalCodeSearchedFromTheLocationListIsConfirmedOnTheMapAndSaved() throws Exception {
        // Push is switched off so the saved location is kept on the device and nothing is sent to
        // the alerts server.
        LocationManager2.getInstance().setPushEnabled(false, null, null);
        // What the device's geocoder knows: places without a town are left out of the results.
        ShadowDeviceGeocoder.setFromLocation(Arrays.asList(
                address("Cary", "27513", 35.79, -78.78), address(null, "27513", 35.0, -78.0), address("Durham", "27701", 35.99, -78.90)));
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        // The add control on the Manage Locations page puts the search fragment into
        // R.id.fullScreenLayout, where it is looked up next.
        MapTest.show(activity, "Manage Locations").getView().findViewById(R.id.addLocationLayout).performClick();
        ShadowLooper.idleMainLooper();

        View search = activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout).getView();
        ((EditText) search.findViewById(R.id.locationSearchAddress)).setText("27513");
        search.findViewById(R.id.locationSearchButton).performClick();
        ListView results = search.findViewById(R.id.locationSearchListView);
        // Geocoding answers off the main thread, so the test waits up to five seconds for the list
        // to fill.
        MainLooper.idleUntil(() -> results.getAdapter().getCount() > 0);
        // The geocoder returns both 27513 addresses; only one row is shown because the app leaves
        // out the one whose town is null.
        assertEquals(1, results.getAdapter().getCount());
        // A null view and id 0 are enough here: the list's item listener is driven only by
        // position 0.
        results.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        LocationConfirmFragment confirm = (LocationConfirmFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout);
        EditText name = confirm.getView().findViewById(R.id.locationSaveAddress);
        assertEquals(((TextView) results.getAdapter().getView(0, null, results)).getText().toString(), name.getText().toString());
        // The place is named by its town and its state's abbreviation.
        assertEquals("Cary NC", name.getText().toString());
        confirm.getView().findViewById(R.id.locationSaveButton).performClick();
        ShadowLooper.idleMainLooper();

        // Index 0 is Cary only if the list held no locations before this test; the coordinates
        // below come from the first address given.
        WDTLocation saved = LocationManager2.getInstance().getLocations().get(0);
        assertEquals("Cary NC", saved.getName());
        assertEquals(35.79, saved.getLatitude(), 1e-6);
        assertEquals(-78.78, saved.getLongitude(), 1e-6);
    }
}
