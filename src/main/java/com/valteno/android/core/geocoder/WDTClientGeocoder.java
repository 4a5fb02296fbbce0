/*
 * Geocodes with the platform android.location.Geocoder, forward from an address string and in
 * reverse from a coordinate. Each public call validates its input and runs the blocking lookup on
 * a background thread. It converts the Address list with parseResponse on that thread, then posts
 * the outcome to the main thread through deliverResults or deliverError. Invalid input is reported
 * to the listener right away on the caller's thread.
 */
package com.valteno.android.core.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.valteno.android.core.R;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.GeoPoint;
import unnamed.Place;

public class WDTClientGeocoder extends BaseGeocoder {
    /*properties*/
    private Geocoder geocoder;

    /*initialization*/
    public WDTClientGeocoder(Context context){
        super();

        // Uses the device's default locale for the returned address text.
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    /*utility*/
    private boolean validateInput(Object input, final GeocodeListener listener){
        String error = null;

        //is feature available?
        if(!Geocoder.isPresent()){
            error = AppResources.getString(R.string.geocodeNoService);
        }

        //check for bad input
        if(input == null){
            error = AppResources.getString(R.string.geocodeBadInput);
        }

        final boolean invalid = (error != null);
        if(listener != null && invalid){
            listener.onError(this, error);
        }

        return invalid;
    }

    /*api*/
    public void geocodeAddress(final String address,  final GeocodeListener listener){
        // validateInput returns true on failure, so this returns early with the listener already
        // notified.
        if(validateInput(address, listener)){
            //fail
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                List addresses;
                try {
                    addresses = forwardLookup(address);
                } catch (IOException e) {
                    // Any IOException is reported as the fixed no-service message, not its own
                    // text.
                    deliverError(listener);
                    return;
                }
                // Parsing also runs on the background thread, so only the finished list crosses to
                // the main thread.
                final List<Place> results = parseResponse(addresses);
                deliverResults(results, listener);
            }
        });
    }

    /**
     * Same flow as geocodeAddress, using a coordinate lookup.
     */
    public void reverseGeocode(final GeoPoint point, final GeocodeListener listener){
        if(validateInput(point, listener)){
            //fail
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                List addresses;
                try {
                    addresses = reverseLookup(point);
                } catch (IOException e) {
                    deliverError(listener);
                    return;
                }
                final List<Place> results = parseResponse(addresses);
                deliverResults(results, listener);
            }
        });
    }

    /*BaseGeocoder*/
    @Override
    @SuppressWarnings("unchecked")
    protected List<Place> parseResponse(Object response){
        List<Place> features;
        if(response == null){
            features = new ArrayList<>();
        }
        else{
            final List<Address> addresses = (ArrayList<Address>)response;
            features = new ArrayList<>();

            for (Address address : addresses) {
                // Addresses without a locality give a null title and are left out, so the result
                // can be shorter than the lookup list, or empty.
                String title = formatAddress(address);
                if(title == null){
                    //skip this address
                    continue;
                }

                final GeoPoint coordinate = new GeoPoint(address.getLatitude(), address.getLongitude());
                final Place feature = new Place(title, coordinate);
                features.add(feature);
            }
        }

        return features;
    }

    /*utility*/
    private void deliverResults(final List<Place> results, final GeocodeListener listener){
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Delivery is skipped when isCancelled reports true at the moment the posted task
                // runs.
                if(listener != null && !isCancelled()){
                    listener.onResults(WDTClientGeocoder.this, results);
                }
            }
        });
    }

    private void deliverError(final GeocodeListener listener){
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(listener != null && !isCancelled()){
                    listener.onError(WDTClientGeocoder.this, AppResources.getString(R.string.geocodeNoService));
                }
            }
        });
    }

    /*geocoding */
    private ArrayList<Address> forwardLookup(String address) throws IOException {
        // Returns null on IllegalArgumentException, and parseResponse turns null into an empty
        // list. An IOException (no network or service) is passed on. At most 25 addresses are
        // requested.
        ArrayList<Address> addresses = null;
        try {
            addresses = (ArrayList<Address>)geocoder.getFromLocationName(address, 25);

        } catch(IllegalArgumentException e){
            e.printStackTrace();
        }

        return addresses;
    }

    private ArrayList<Address> reverseLookup(GeoPoint coordinate) throws IOException {
        ArrayList<Address> addresses = null;
        try {
            // Mirrors forwardLookup for a coordinate, asking for up to 25 addresses.
            addresses = (ArrayList<Address>)geocoder.getFromLocation(coordinate.latitude, coordinate.longitude, 25);
        } catch(IllegalArgumentException e){
            e.printStackTrace();
        }

        return addresses;
    }
}
