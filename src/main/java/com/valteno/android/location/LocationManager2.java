/*
 * Singleton Observable that keeps the user's saved locations, an optional device "current
 * location" and a selected index into a display list made of the two. The lists persist in Prefs;
 * when geo push is enabled, adding, removing and refreshing go through PushAlertManager and merge
 * the server's list by id. Tracking binds WDTLocationService, whose fixes reach onLocationChanged,
 * reverse geocoding and push location updates. Observers receive an UpdateType with each
 * notification. Use getInstance, because only it runs loadState.
 */
package com.valteno.android.location;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.core.geocoder.BaseGeocoder;
import com.valteno.android.core.geocoder.GeonamesGeocoder;
import com.valteno.android.core.geocoder.WDTClientGeocoder;
import com.valteno.android.networking.NetworkErrors;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.FeatureFlags;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.EventBusHelper;
import unnamed.GeoPoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.LocationNotifier;
import unnamed.PermissionManager;
import unnamed.PermissionResultEvent;
import unnamed.Place;
import unnamed.Prefs;

public class LocationManager2 extends Observable {

    /**
     * Argument given to observers: STATIC after a merge or zip update, CURRENT after a reverse
     * geocode, SELECTED after a selection, and ERROR when the push fetch fails.
     */
    public enum UpdateType {
        STATIC,
        CURRENT,
        SELECTED,
        ERROR
    }

    public interface LocationCallback {
        void onComplete(boolean success);
    }

    /**
     * Created by getInstance; notifyChanged always notifies through this object.
     */
    private static LocationManager2 instance;

    /**
     * Live list of saved locations, with no device location; getLocations returns this same list,
     * and appendLocation and deleteLocalLocation change it in place before saving it.
     */
    private List<WDTLocation> locations;
    /**
     * Rebuilt by each call to getDisplayLocations; selectedIndex indexes this list, not locations.
     */
    private ArrayList<WDTLocation> allLocations; // deviceLocation (optional), locations
    private WDTLocation currentLocation;

    /**
     * -1 means nothing is selected. Because the current location takes display position 0 when
     * present, the same saved item has an index one higher when a current location exists.
     */
    private int selectedIndex = -1;
    private boolean pushEnabled = false; // geoPush enabled/disabled


    private OkHttpClient httpClient;

    /**
     * These fields are static so the static serviceConnection and the static start and stop
     * methods can share them; service stays null until the asynchronous bind completes.
     */
    private static boolean bound;
    private static WDTLocationService.LocalBinder serviceBinder;
    private static WDTLocationService service;
    /**
     * Set when a location change starts a reverse geocode and cleared when the geocoder reports an
     * error; register uses it to decide whether to look the name up again.
     */
    private boolean hasLocationFix = false;

    /**
     * On connect, the service runs foreground updates while the app is running and background
     * updates otherwise. On disconnect, a service still referenced is switched to background
     * updates.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            serviceBinder = (WDTLocationService.LocalBinder) binder;
            service = serviceBinder.getService();

            if (WDTApplicationStateService.isRunning())
                service.startForegroundUpdates();
            else
                service.startBackgroundUpdates();

            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (service != null)
                service.startBackgroundUpdates();

            bound = false;
        }
    };

    /**
     * Starts the service so that it outlives an unbind, then binds it. A call before
     * onServiceConnected has run starts a second start and bind, because service is still null.
     */
    public static void startTracking() {
        if (service == null) {
            Context context = AppResources.getContext();
            if (PermissionManager.getInstance().hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Intent intent = new Intent(context, WDTLocationService.class);
                context.startService(intent);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Unbinds only while bound, then stops the service and clears the reference so that a later
     * startTracking binds again.
     */
    public static void stopTracking() {
        if (bound)
            AppResources.getContext().unbindService(serviceConnection);

        if (service != null) {
            service.stopSelf();
            service = null;
        }
    }

    /**
     * Not synchronized; the first caller constructs the instance and loads the saved state from
     * Prefs.
     */
    public static LocationManager2 getInstance() {
        if (instance == null) {
            instance = new LocationManager2();
            instance.loadState();
        }

        return instance;
    }

    public LocationManager2() {

    }

    /**
     * allLocations must exist before clampSelectedIndex, which rebuilds the display list. The
     * current location must be loaded first so that the clamp counts it.
     */
    private void loadState() {
        locations = loadSavedLocations();
        allLocations = new ArrayList<>();
        currentLocation = loadCurrentLocation();
        if (currentLocation != null)
            currentLocation.markAsCurrentLocation();
        selectedIndex = loadSelectedIndex();
        clampSelectedIndex();
    }

    /**
     * Gives "<label> Android <version> (<model> - Android <release>, SDK <int>)", built with
     * Locale.US so the SDK number uses ASCII digits.
     */
    private String buildUserAgent() {

        String applicationName = AppUtils.getAppLabel();
        String applicationVersion = AppUtils.getVersionName();

        return String.format(Locale.US,
                "%s Android %s (%s - Android %s, SDK %d)",
                applicationName,
                applicationVersion,
                android.os.Build.MODEL,
                android.os.Build.VERSION.RELEASE,
                android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Created lazily once and reused by every zip code lookup.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = NetworkErrors.createClient(buildUserAgent());
        }

        return httpClient;
    }

    /**
     * Push is reconfigured and locations are refetched only when the flag actually changes;
     * repeated calls with the same value do nothing.
     */
    public void setPushEnabled(boolean enabled, String deviceToken, PushAlertManager.PushListener listener) {
        boolean oldEnabled = pushEnabled;
        pushEnabled = enabled;
        if (pushEnabled != oldEnabled) {
            configurePush(deviceToken, listener);
            refreshLocations(null);
        }
    }

    private void configurePush(String deviceToken, PushAlertManager.PushListener listener) {
        PushAlertManager manager = PushAlertManager.getInstance();

        // Debug and other non-production builds register with staging.
        boolean staging = !FeatureFlags.productionBuild;

        manager.setListener(listener);
        manager.setDeviceToken(deviceToken);
        manager.setStaging(staging);
        manager.syncRegistration();

    }

    /**
     * Tracking is moved to the foreground before this object subscribes to permission events. A
     * reverse geocode is started when the current location still has the placeholder name or has
     * no fix. A location whose name is null is skipped.
     */
    public void register(Context context) {
        refreshTracking(context);
        EventBusHelper.getBus().register(this);

        WDTLocation location = getCurrentLocation();
        if (location != null) {
            if (location.getName() != null) {
                if (location.getName().equals("Current Location") || !hasLocationFix) {
                    reverseGeocodeCurrent();
                }
            }
        }
    }

    public void unregister(Context context) {
        EventBusHelper.getBus().unregister(this);
        updateBackgroundTracking(context);
    }

    /**
     * Runs when permission is newly granted. It starts tracking only when none is active and the
     * app is visible or background tracking is on in Prefs.
     */
    private void resumeTracking(Context context) {
        if (PermissionManager.getInstance().hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && service == null) {
            boolean appVisible = WDTApplicationStateService.isRunning();
            boolean backgroundTracking = Prefs.getBoolean("backgroundTracking");
            if (appVisible || backgroundTracking) {
                startTracking();

                // the service is bound asynchronously; onServiceConnected sets the mode otherwise
                if (!appVisible && service != null) {
                    service.startBackgroundUpdates();
                }
            }
        }
    }

    /**
     * Stops and unbinds the service when the permission is denied; it does nothing when no service
     * exists.
     */
    private void pauseTracking(Context context) {
        if (service != null)
            stopTracking();
    }

    /**
     * With the permission, either starts the service or switches an existing one to foreground
     * updates; without it, nothing changes.
     */
    private void refreshTracking(Context context) {
        if (PermissionManager.getInstance().hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (service == null)
                startTracking();
            else
                service.startForegroundUpdates();
        }
    }

    /**
     * Called when the app stops being observed: a running service keeps background updates only if
     * background tracking is on in Prefs and the permission is still held. Otherwise it is
     * stopped.
     */
    private void updateBackgroundTracking(Context context) {
        if (service != null) {
            boolean backgroundTracking = Prefs.getBoolean("backgroundTracking");
            boolean hasPermission = PermissionManager.getInstance().hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (backgroundTracking && hasPermission) {
                service.startBackgroundUpdates();
            } else {
                stopTracking();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionResultEvent resultEvent) {
        // Only the first permission in the result is checked, so a result whose first entry is
        // another permission is ignored.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(resultEvent.getPermissions()[0])) {
            Context context = AppResources.getContext();
            if (resultEvent.isGranted()) {
                resumeTracking(context);
            } else {
                pauseTracking(context);
            }
        }
    }

    public boolean isTracking() {
        return service != null ? service.isTracking() : false;
    }

    public boolean hasLocationPermission() {
        Context context = AppResources.getContext();
        return PermissionManager.getInstance().hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * coords is a location code. The current location wins when its tile name matches; otherwise
     * the first saved location whose tile name matches is returned. A saved location with no tile
     * name is compared through its encoded coordinates. Returns null for null coords or when
     * nothing matches.
     */
    public WDTLocation findLocation(String coords) {
        WDTLocation ret = null;
        if (coords != null) {
            if (currentLocation == null || !coords.equals(currentLocation.getTileName())) {
                for (WDTLocation location : locations) {
                    String tileName = StringUtils.hasText(location.getTileName())
                            ? location.getTileName()
                            : LocationCodes.encodeCoordinates(location.getLatitude(), location.getLongitude());
                    if (tileName.equals(coords)) {
                        ret = location;
                        break;
                    }
                }
            } else {
                ret = currentLocation;
            }
        }
        return ret;
    }

    public void addLocation(final WDTLocation location, final LocationCallback callback) {
        if (location != null) {
            if (pushEnabled) {
                JsonObject object = LocationSerializer.toJsonObject(location);
                PushAlertManager.getInstance().addLocation(object, new PushAlertManager.ResultCallback() {
                    @Override
                    public void onResult(JsonObject result, IOException e) {
                        // With push on, the location is kept locally only after the server returns
                        // it with an id. The caller's callback reports this add result; the
                        // refresh result is not passed on.
                        boolean success = (result != null && e == null);
                        if (success) {
                            String alertId = JsonUtils.getString(result, "id");
                            location.setId(alertId);

                            appendLocation(location);
                        }
                        refreshLocations(new LocationCallback() {
                            @Override
                            public void onComplete(boolean refreshedSuccess) {
                                if (callback != null) {
                                    callback.onComplete(success);
                                }
                            }
                        });
                    }
                });
            } else {
                appendLocation(location);
                refreshLocations(new LocationCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * The change goes into the live list and the whole list is then written to Prefs, so memory
     * and storage stay equal.
     */
    private void appendLocation(final WDTLocation location) {
        List<WDTLocation> savedLocations = getLocations();
        savedLocations.add(location);
        saveLocations(savedLocations);
    }

    /**
     * With push on, a location that has no id is not removed.
     */
    public void removeLocation(final WDTLocation location, final LocationCallback callback) {
        if (location != null) {
            if (pushEnabled) {
                String alertId = location.getId();
                if (StringUtils.hasText(alertId)) {
                    PushAlertManager.getInstance().fetchTileAlerts(alertId, new PushAlertManager.ResultCallback() {
                        @Override
                        public void onResult(JsonObject result, IOException e) {
                            // Only a failure with an exception counts as unsuccessful; a null
                            // result with no exception still deletes the local copy.
                            final boolean success = (e == null);
                            if (success) {
                                deleteLocalLocation(location);
                            }
                            refreshLocations(new LocationCallback() {
                                @Override
                                public void onComplete(boolean refreshedSuccess) {
                                    if (callback != null) {
                                        callback.onComplete(success);
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                deleteLocalLocation(location);
                refreshLocations(new LocationCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * List.remove deletes the first element that WDTLocation.equals matches, or nothing if there
     * is none.
     */
    private void deleteLocalLocation(final WDTLocation location) {
        List<WDTLocation> savedLocations = getLocations();
        savedLocations.remove(location);
        saveLocations(savedLocations);
    }

    /**
     * With push on, the server's "locations" array is merged and saved, and a failed fetch
     * notifies ERROR. With push off, the locations are reloaded from Prefs. In both cases the
     * callback receives true.
     */
    public void refreshLocations(final LocationCallback callback) {
        if (pushEnabled) {
            PushAlertManager.getInstance().fetchAlerts(new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException e) {
                    if (e == null && result != null) {
                        JsonElement locationsElement = result.get("locations");
                        JsonArray locationsArray = (locationsElement != null ? locationsElement.getAsJsonArray() : null);
                        List<WDTLocation> savedLocations = LocationSerializer.fromJsonArray(locationsArray);
                        mergeLocations(savedLocations);

                        // Save the merged list
                        saveLocations(getLocations());
                    } else {
                        notifyChanged(UpdateType.ERROR);
                    }
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                }
            });
        } else {
            List<WDTLocation> savedLocations = loadSavedLocations();
            mergeLocations(savedLocations);

            if (callback != null) {
                callback.onComplete(true);
            }
        }
    }

    /**
     * Starts one network lookup per saved location whose zip code is null or "noZipCode". Each
     * answer that has a zip code writes the whole list and notifies STATIC. A location still being
     * looked up is queued again when another merge runs.
     */
    private void geocodeZipCodes() {
        // build list of locations with no zip code
        ArrayList<WDTLocation> zipCodeLookupList = new ArrayList<WDTLocation>();
        for (final WDTLocation location : locations) {
            String zipCode = location.getZipCode();
            boolean needZipCode = (zipCode == null || "noZipCode".equals(zipCode));
            if (needZipCode) {
                zipCodeLookupList.add(location);
            }
        }

        // find the zip code for each location in list.
        for (int i=0; i< zipCodeLookupList.size(); ++i) {
            final WDTLocation target = zipCodeLookupList.get(i);
            BaseGeocoder.GeocodeListener listener = new BaseGeocoder.GeocodeListener() {
                @Override
                public void onError(BaseGeocoder geocoder, String error) {
                }
                @Override
                public void onResults(BaseGeocoder geocoder, List<Place> places) {
                    if (places != null && places.size() > 0) {
                        String zipCode = places.get(0).getZipCode();
                        if (! "noZipCode".equals(zipCode)) {
                            target.setZipCode(zipCode);
                            saveLocations(locations);
                            notifyChanged(UpdateType.STATIC);
                        }
                    }
                }
            };
            GeonamesGeocoder geocoder = new GeonamesGeocoder();
            geocoder.findNearby(getHttpClient(), target.getPoint(), listener);
        }
    }

    /**
     * With push on, the saved list is reconciled by id. Items missing from the new list are
     * removed, and new ids are appended at the end. Existing objects are kept, so their local
     * fields survive: old ids [a, b] and new ids [b, c] give [b, c], with b being the original
     * object. With push off, the list is left as it is and only the steps below run.
     */
    private void mergeLocations(List<WDTLocation> newLocations) {
        if (pushEnabled) {
            ArrayList<String> oldIds = new ArrayList<String>();
            for (WDTLocation location : locations)
                oldIds.add(location.getId());

            ArrayList<String> newIds = new ArrayList<String>();
            for (WDTLocation location : newLocations)
                newIds.add(location.getId());

            ArrayList<WDTLocation> deleted = new ArrayList<WDTLocation>();
            for (WDTLocation location : locations)
                if (!newIds.contains(location.getId()))
                    deleted.add(location);

            if (deleted.size() > 0)
                locations.removeAll(deleted);

            for (WDTLocation location : newLocations)
                if (!oldIds.contains(location.getId()))
                    locations.add(location);
        }

        // The merge may shorten the list, so the selection is brought back into range before the
        // display list is rebuilt.
        clampSelectedIndex();
        getDisplayLocations(); // update internal display list, includes current if valid

        // after merging with new list, perform background geocoding
        // on any locations with no zip code
        geocodeZipCodes();

        notifyChanged(UpdateType.STATIC);
    }

    /**
     * Observable.notifyObservers sends nothing unless setChanged has been called first.
     */
    private void notifyChanged(final UpdateType updateType) {
        instance.setChanged();
        instance.notifyObservers(updateType);
    }

    public List<WDTLocation> getLocations() {
        return locations;
    }

    /**
     * Returns the shared allLocations list after refilling it, so any caller holding an earlier
     * result sees it change. The current location is first, and only while the permission is
     * granted.
     */
    public List<WDTLocation> getDisplayLocations() {
        allLocations.clear();
        WDTLocation location = getCurrentLocation();
        if (location != null) {
            allLocations.add(location);
        }
        for (WDTLocation loc : locations) {
            allLocations.add(loc);
        }
        return allLocations;
    }

    /**
     * Missing or empty stored text gives an empty list. Invalid entries are dropped by
     * fromJsonArray.
     */
    private static List<WDTLocation> loadSavedLocations() {
        List<WDTLocation> locations = null;

        String locationString = Prefs.getString("savedLocations");
        if (StringUtils.hasText(locationString)) {
            JsonArray array = JsonUtils.parseJsonArray(locationString);
            locations = LocationSerializer.fromJsonArray(array);
        } else {
            locations = new ArrayList<>();
        }

        return locations;
    }

    private static void saveLocations(List<WDTLocation> locations) {
        JsonArray array = LocationSerializer.toJsonArray(locations);
        Prefs.putString(array.toString(), "savedLocations");
        Prefs.apply();
    }

    public int getLocationCount() {
        return (locations != null ? locations.size() : 0);
    }

    /**
     * If the location is not in the display list, indexOf gives -1 and the clamp turns it into 0.
     * So with a non-empty list the first entry is selected, saved and announced.
     */
    public void selectLocation(WDTLocation location) {
        selectedIndex = getDisplayLocations().indexOf(location);

        clampSelectedIndex();

        if (selectedIndex != -1) {
            saveSelectedIndex(selectedIndex);
            notifyChanged(UpdateType.SELECTED);
        }
    }

    /**
     * Any index outside the display list resets to 0, or to -1 when the list is empty: with 3
     * entries, index 5 becomes 0.
     */
    private void clampSelectedIndex() {
        List<WDTLocation> displayLocs = getDisplayLocations();
        if (selectedIndex < 0 || selectedIndex >= displayLocs.size()) {
            selectedIndex = (displayLocs.size() > 0 ? 0 : -1);
        }
    }

    /**
     * The index is clamped first, because permission changes can shrink the display list between
     * calls.
     */
    public WDTLocation getSelectedLocation() {
        clampSelectedIndex();

        WDTLocation selected = null;
        if (selectedIndex != -1) {
            selected = getDisplayLocations().get(selectedIndex);
        }

        return selected;
    }

    private static int loadSelectedIndex() {
        return Prefs.getIntOrDefault("selectedLocationIndex",-1);
    }

    private static void saveSelectedIndex(int selectedIndex) {
        Prefs.putInt(selectedIndex, "selectedLocationIndex");
        Prefs.apply();
    }

    // Current Device Location
    private static WDTLocation loadCurrentLocation() {
        // Missing or invalid stored JSON gives null, because fromJsonObject rejects locations that
        // fail WDTLocation.isValid.
        JsonObject json = Prefs.getJson("currentLocation");
        return LocationSerializer.fromJsonObject(json);
    }

    private static void saveCurrentLocation(WDTLocation location) {
        JsonObject json = LocationSerializer.toJsonObject(location);
        Prefs.putJson(json, "currentLocation");
        Prefs.apply();
    }

    /**
     * Without fine location permission the current location is hidden. The display list then drops
     * its first entry, and the same selectedIndex points to a different saved item.
     */
    public WDTLocation getCurrentLocation() {
        Context context = AppResources.getContext();
        boolean hasPermission = PermissionManager.getInstance().hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return (hasPermission ? currentLocation : null);
    }

    /**
     * Updates or creates the device location, sends it to push when its tile changes, and then
     * either saves it or starts a reverse geocode. A lookup happens on the first fix, on a tile
     * change, or while no fix has been confirmed.
     */
    public void onLocationChanged(Location location) {
        String originalLocation = null;
        if (currentLocation != null)
            originalLocation = currentLocation.getTileName();

        if (currentLocation == null) {
            currentLocation = new WDTLocation("Current Location", location);
            currentLocation.markAsCurrentLocation();
            // The index is raised by one because the new current location takes display position
            // 0, which keeps the same saved item selected.
            currentLocation = new WDTLocation(currentLocation);
            if (selectedIndex != -1)
                selectedIndex += 1;
        } else {
            currentLocation.setPoint(new GeoPoint(location.getLatitude(), location.getLongitude()));
        }

        // The display list is rebuilt so that a newly created current location appears in it.
        getDisplayLocations(); // update internal display list, refreshing currentLocation

        if (isCurrentLocationChanged(originalLocation)) {
            sendLocationUpdate(location);
        }

        // While the app is not running, no reverse geocode happens, so placeholder name and zip
        // values are set instead.
        if (!WDTApplicationStateService.isRunning()) {
            currentLocation.setName("Current Location");
            currentLocation.setZipCode("Zip Code Unavailable");
        }

        // An unchanged tile with a confirmed fix is only saved. Otherwise reverseGeocodeCurrent
        // saves the result when the lookup succeeds.
        if (!isCurrentLocationChanged(originalLocation) && hasLocationFix) {
            saveCurrentLocation(currentLocation);
        } else {
            hasLocationFix = true;
            reverseGeocodeCurrent();
        }
    }

    /**
     * True when there was no earlier tile name, or when the tile name now differs from it.
     */
    private boolean isCurrentLocationChanged(String originalLocation) {
        return currentLocation != null && (originalLocation == null || !currentLocation.getTileName().equals(originalLocation));
    }

    /**
     * Sent only with push on. Without background tracking, a 0,0 location is sent in place of the
     * real one. The server's reply is ignored.
     */
    private void sendLocationUpdate(Location location) {
        if (location != null && pushEnabled) {
            boolean trackInBackground = Prefs.getBoolean("backgroundTracking");
            if (!trackInBackground) {
                location = new Location("EmptyLocation");
                location.setLatitude(0);
                location.setLongitude(0);
            }
            PushAlertManager.getInstance().updateLocation(location, new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException e) {
                }
            });
        }
    }

    /**
     * Runs only while the app is running.
     */
    private void reverseGeocodeCurrent() {
        if (WDTApplicationStateService.isRunning()) {
            final WDTLocation target = currentLocation;
            // lookupKey records the location code at the time of the request.
            final String lookupKey = LocationCodes.encodeLatLng(currentLocation.getPoint());
            BaseGeocoder.GeocodeListener localGeocoderListener = new BaseGeocoder.GeocodeListener() {
                @Override
                public void onResults(BaseGeocoder geocoder, List<Place> placemarks) {
                    if (placemarks != null && placemarks.size() > 0) {
                        String locationName = placemarks.get(0).getName();
                        String zipCode = placemarks.get(0).getZipCode();

                        // check that current location still matches
                        String currentLocationKey = LocationCodes.encodeLatLng(currentLocation.getPoint());
                        // The name and zip are applied only if the device is still in the same
                        // code cell, so a slow answer cannot label a newer position.
                        if (currentLocationKey.equals(lookupKey)) {
                            currentLocation.setName(locationName);
                            currentLocation.setZipCode(zipCode);

                            saveCurrentLocation(currentLocation);
                        }
                    }
                    // Observers and LocationNotifier are told even when no placemark came back.
                    notifyChanged(UpdateType.CURRENT);
                    LocationNotifier.notifyLocation(currentLocation.getLongitude(), currentLocation.getLatitude());
                }

                @Override
                public void onError(BaseGeocoder geocoder, String error) {
                    notifyChanged(UpdateType.CURRENT);
                    LocationNotifier.notifyLocation(currentLocation.getLongitude(), currentLocation.getLatitude());
                    // Clearing the flag makes the next location change or register run the lookup
                    // again.
                    hasLocationFix = false;
                }

            };

            Context context = AppResources.getContext();
            WDTClientGeocoder geocoder = new WDTClientGeocoder(context);
            geocoder.reverseGeocode(target.getPoint(), localGeocoderListener);
        }
    }
}
