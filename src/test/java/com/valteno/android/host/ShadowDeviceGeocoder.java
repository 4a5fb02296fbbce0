package com.valteno.android.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's geocoder over the addresses a test gives it: a reverse lookup answers with them, a
 * forward lookup with those whose town or postal code is the name, each as an ArrayList, as the
 * device's does (Robolectric's own answers with a sub-list).
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    private static List<Address> fromLocation = new ArrayList<>();

    public static void setFromLocation(List<Address> addresses) {
        fromLocation = new ArrayList<>(addresses);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(fromLocation.subList(0, Math.min(maxResults, fromLocation.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : fromLocation) {
            if (name.equalsIgnoreCase(address.getLocality()) || name.equals(address.getPostalCode())) {
                found.add(address);
            }
        }
        return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
    }

    @Resetter
    public static void reset() {
        fromLocation = new ArrayList<>();
    }
}
