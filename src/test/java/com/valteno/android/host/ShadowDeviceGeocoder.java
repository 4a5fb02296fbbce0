package com.valteno.android.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's reverse geocoder: it answers with an ArrayList, as the device's does (Robolectric's
 * own answers with a sub-list).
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

    @Resetter
    public static void reset() {
        fromLocation = new ArrayList<>();
    }
}
