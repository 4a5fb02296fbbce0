/*
 * Finds places near a coordinate through the GeoNames postal-code web service and turns its JSON
 * into Place objects. findNearby stores the requested point, builds the query URL and hands the
 * request to the base class. The base class's callback calls parseResponse, which walks the result
 * array and calls parsePlace for each entry to pick a display name, optional postal code and
 * coordinates. The stored location is shared state: the first parsed place is moved onto it.
 */
package com.valteno.android.core.geocoder;

import com.valteno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GeoPoint;
import unnamed.Place;

public class GeonamesGeocoder extends BaseGeocoder {

    private final String username = "YOUR_GEONAMES_USERNAME";
    private final String token = "YOUR_GEONAMES_TOKEN";

    private static double maxLatitude = 90.0;
    private static double minLatitude = -90.0;

    public GeonamesGeocoder() {
        super();
        // Starts at Double.MAX_VALUE coordinates until findNearby supplies a real point.
        this.location = new GeoPoint(Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public void findNearby(OkHttpClient client, GeoPoint location, GeocodeListener listener) {
        this.location = location;
        String format = "https://ws.geonames.net/findNearbyPostalCodesJSON?" +
                        "maxRows=%d&lat=%f&lng=%f&username=%s&token=%s";
        // Locale.US keeps a period as the decimal mark in the lat and lng parameters whatever the
        // device locale is; one row is requested.
        String url = String.format(Locale.US, format, 1, location.latitude, location.longitude,
                                   username, token);
        Request request = new Request.Builder().url(url).build();
        super.enqueueRequest(client, request, listener);
    }

    @Override
    protected List<Place> parseResponse(Object response) {
        List<Place> places;
        if (response == null) {
            places = new ArrayList<>();
        } else {
            // places stays null if the text is not valid JSON, while a JSONException inside the
            // loop returns the entries parsed before it.
            String json = (String)response;
            places = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray entries = null;
                if (jsonObject != null) {
                    // Accepts a "geonames" or a "postalCodes" array; with neither, the method
                    // returns null rather than an empty list.
                    entries = jsonObject.optJSONArray("geonames");
                    if (entries == null) {
                        entries = jsonObject.optJSONArray("postalCodes");
                    }
                    if (entries == null) {
                        return null;
                    }
                }

                final int size = entries.length();
                places = new ArrayList<>(size);

                // Population filtering applies only when several entries came back, so a single
                // result is never dropped for its population.
                boolean selectByPopulation = (size > 1);
                for (int i = 0; i < size; i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    final Place place = parsePlace(entry, selectByPopulation);
                    if (place != null) {
                        double latitude = location.latitude;

                        // The first result takes the requested location unless its latitude is at a pole
                        if (i == 0 &&
                                latitude != maxLatitude && latitude != minLatitude) {
                            place.setLocation(location);
                        }
                        places.add(place);
                    }
                }
            } catch (JSONException jex) {
            }
        }
        return places;
    }

    private Place parsePlace(JSONObject object, boolean selectByPopulation) {
        Place place = null;
        double latitude = Double.valueOf(object.optString("lat"));
        double longitude = Double.valueOf(object.optString("lng"));
        GeoPoint location = new GeoPoint(latitude, longitude);
        place = new Place(location);
        try {
            // The name falls back from toponymName to name to placeName; an entry with none of
            // them is dropped.
            String placeName = object.optString("toponymName");
            if (StringUtils.isEmptyOrNull(placeName)) {
                placeName = object.optString("name");
            }
            if (StringUtils.isEmptyOrNull(placeName)) {
                placeName = object.optString("placeName");
            }
            if (StringUtils.isEmptyOrNull(placeName)) {
                return null;
            }

            // Among several results, a non-airport entry whose population parses below 1, for
            // example "0", is dropped; an entry with no population is kept.
            if (selectByPopulation) {
                String fcodeName = object.optString("fcodeName");
                if (!fcodeName.equals("airport")) {
                    String popString = object.optString("population");
                    if (!StringUtils.isEmptyOrNull(popString) && Integer.valueOf(popString) < 1) {
                        return null;
                    }
                }
            }

            String countryCode = object.optString("countryCode");
            String countryName = null;
            // US entries read "place, state code", e.g. "Springfield, IL" from adminCode1. Other
            // entries use the country name from the entry, then the asset table, and finally the
            // bare country code.
            if (countryCode.equals("US")) {
                String states = object.optString("adminCode1");
                countryName = String.format("%s, %s", placeName, states);
            } else {
                countryName = object.optString("countryName");
                if (StringUtils.isEmptyOrNull(countryName)) {
                    countryName = countryName(countryCode);
                }
                if (!StringUtils.isEmptyOrNull(countryName)) {
                    countryName = String.format("%s, %s", placeName, countryName);
                } else {
                    countryName = String.format("%s, %s", placeName, countryCode);
                }
            }

            place.setName(countryName);

            String postalCode = object.optString("postalCode");
            if (StringUtils.isEmptyOrNull(postalCode)) {
                // Without a postalCode field, the code is taken from alternateNames entries tagged
                // lang "post"; if several match, the last one wins.
                JSONArray altNames = object.optJSONArray("alternateNames");
                if (altNames != null) {
                    for (int i = 0; i < altNames.length(); i++) {
                        JSONObject entry = altNames.getJSONObject(i);
                        if (entry.getString("lang").equals("post")) {
                            postalCode = entry.getString("name");
                            place.setZipCode(postalCode);
                        }
                    }
                }
            } else {
                postalCode = object.getString("postalCode");
                place.setZipCode(postalCode);
            }
        } catch (JSONException jex) {
        }

        // Rejects a place with an empty name or with getX or getY still at Float.MAX_VALUE.
        if (place.getName().length() <= 0 || place.getX() == Float.MAX_VALUE ||
            place.getY() == Float.MAX_VALUE) {
            place = null;
        }

        return place;
    }
}
