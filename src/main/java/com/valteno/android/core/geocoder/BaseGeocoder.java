/*
 * Base for geocoders that produce Place lists for a GeocodeListener. A subclass builds an OkHttp
 * request and passes it to enqueueRequest, which runs it asynchronously and gives the response
 * text to the subclass's parseResponse. The outcome is then reported as results or an error. The
 * in-flight call is kept so isCancelled can report on it.
 */
package com.valteno.android.core.geocoder;

import android.location.Address;

import com.valteno.android.networking.ApiCallback;
import com.valteno.android.networking.NetworkErrors;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AssetUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.GeoPoint;
import unnamed.Place;

public abstract class BaseGeocoder {
    public interface GeocodeListener {
        void onError(BaseGeocoder geocoder, String error);
        void onResults(BaseGeocoder geocoder, List<Place> results);
    }

    protected GeoPoint location;
    private Call call;

    // Utility

    static String countryName(String countryKey) {
        // Reads the country-code table asset as JSON and returns the value stored under the given
        // key.
        return (String) AssetUtils.readJsonAsset("plist/countryCodes.mp3").get(countryKey);
    }

    /**
     * Builds a "City ST" title. The state part is a string resource named after the admin area in
     * lower case with underscores for spaces, so "New York" looks up "new_york". Returns just the
     * city when that lookup gives null, and null when there is no locality.
     */
    static String formatAddress(Address geocoderAddress){
        final String SPACE = " ";
        String title = null;

        final String city = geocoderAddress.getLocality();
        String state = null;

        final String adminArea = geocoderAddress.getAdminArea();
        if(adminArea != null){
            //look up the string resource named after the admin area
            state = AppResources.getStringByName(adminArea.replace(' ', '_').toLowerCase(Locale.US));
        }

        if(city != null && state != null){
            //City ST
            title = String.format("%s" + SPACE + "%s", city, state);
        }
        else if(city != null && state == null){
            title = city;
        }

        return title;
    }

    protected BaseGeocoder() { }

    protected abstract List<Place> parseResponse(Object response);

    // Query

    protected void enqueueRequest(OkHttpClient client, Request request,
                                  final GeocodeListener listener) {
        ApiCallback callback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                String json = new String(body);
                List<Place> places = parseResponse(json);
                if (listener != null) {
                    listener.onResults(BaseGeocoder.this, places);
                }
                // Clears the stored call only if it is still this one, so a newer request started
                // meanwhile stays tracked for isCancelled.
                if (BaseGeocoder.this.call == call) {
                    BaseGeocoder.this.call = null;
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException e) {
                if (listener != null) {
                    String error = NetworkErrors.fromResponse(response, e);
                    listener.onError(BaseGeocoder.this, error);
                }
                if (BaseGeocoder.this.call == call) {
                    BaseGeocoder.this.call = null;
                }
            }
        };
        call = client.newCall(request);
        call.enqueue(callback);
    }

    public boolean isCancelled(){
        // False when no request is in flight.
        return (call != null) ? call.isCanceled() : false;
    }
}
