/*
 * Runs as a bound and sticky service that registers itself with the system location manager and
 * passes every fix, including the last known one when tracking starts, to LocationManager2. The
 * caller switches modes by calling startForegroundUpdates or startBackgroundUpdates; each call
 * replaces the previous registration. isTracking reports whether the last registration succeeded.
 */
package com.valteno.android.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

/**
 * Follows the device's location and hands each fix to LocationManager2: GPS fixes every minute
 * while the app is in front, passive network fixes while it is in the background.
 */
public class WDTLocationService extends Service implements LocationListener {

    /**
     * Foreground fixes come at most every minute or after 100 m; background ones every 15 minutes
     * or after 1000 m.
     */
    private static final long FOREGROUND_INTERVAL = 60 * 1000L;
    private static final float FOREGROUND_DISTANCE = 100f;
    private static final long BACKGROUND_INTERVAL = 15 * 60 * 1000L;
    private static final float BACKGROUND_DISTANCE = 1000f;

    public class LocalBinder extends Binder {
        public WDTLocationService getService() {
            return WDTLocationService.this;
        }
    }

    /**
     * Clients that bind get this binder and call getService to reach the instance directly.
     */
    private final IBinder binder = new LocalBinder();
    private android.location.LocationManager locationManager;
    private boolean tracking;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public void startForegroundUpdates() {
        requestUpdates(android.location.LocationManager.GPS_PROVIDER, FOREGROUND_INTERVAL, FOREGROUND_DISTANCE);
    }

    public void startBackgroundUpdates() {
        requestUpdates(android.location.LocationManager.NETWORK_PROVIDER, BACKGROUND_INTERVAL, BACKGROUND_DISTANCE);
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates(String provider, long interval, float distance) {
        // Removing earlier updates first ensures that switching between modes leaves only one
        // registration.
        locationManager.removeUpdates(this);
        try {
            // Callbacks arrive on the main thread.
            locationManager.requestLocationUpdates(provider, interval, distance, this, Looper.getMainLooper());
            tracking = true;
            // The last known fix is delivered at once, so listeners get a position without waiting
            // for the first update.
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or an unknown provider ends here; because updates were already
            // removed, nothing is tracked afterwards.
            tracking = false;
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    @Override
    public void onDestroy() {
        // Unregisters so the system stops calling this listener once the service is gone.
        locationManager.removeUpdates(this);
        tracking = false;
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationManager2.getInstance().onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
