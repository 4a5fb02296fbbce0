package com.valteno.android.core.geocoder;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.widget.EditText;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.location.LocationConfirmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.Place;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {

    private static Address address(String locality, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setAdminArea("North Carolina");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    @Test
    public void aFoundPlaceIsConfirmedOnTheMapAndSaved() {
        LocationManager2.getInstance().setPushEnabled(false, null, null);
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();

        // What the device's geocoder answers: places without a town are left out.
        ArrayList<Address> answer = new ArrayList<>();
        answer.add(address("Cary", 35.79, -78.78));
        answer.add(address(null, 35.0, -78.0));
        List<Place> places = new WDTClientGeocoder(activity).parseResponse(answer);
        assertEquals(1, places.size());

        LocationConfirmFragment confirm = new LocationConfirmFragment();
        confirm.setLocation(places.get(0));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fullScreenLayout, confirm).commitNow();
        ShadowLooper.idleMainLooper();
        EditText name = confirm.getView().findViewById(R.id.locationSaveAddress);
        assertEquals(places.get(0).getName(), name.getText().toString());
        name.setText("Cary");
        confirm.getView().findViewById(R.id.locationSaveButton).performClick();
        ShadowLooper.idleMainLooper();

        WDTLocation saved = LocationManager2.getInstance().getLocations().get(0);
        assertEquals("Cary", saved.getName());
        assertEquals(35.79, saved.getLatitude(), 1e-6);
        assertEquals(-78.78, saved.getLongitude(), 1e-6);
    }
}
