package com.valteno.android.location;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

/**
 * WDTPurgeLocationsService removes all locations (except device location).
 */
public class WDTPurgeLocationsService extends IntentService {

    private Object lock = new Object();
    private boolean purgeDone = false;

    public WDTPurgeLocationsService() {
        super("WDTPurgeLocationsService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Reset for each intent so this intent waits for its own purge and does not see the flag
        // left true by the previous one.
        purgeDone = false;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                purgeNextLocation();
            }
        };

        // The removal chain finishes inside callbacks, so this worker thread blocks in
        // waitForPurge. Returning earlier would let IntentService stop the service mid-purge.
        Thread thread = new Thread(runnable);
        thread.start();

        waitForPurge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes the last saved location and repeats until none are left
     * or a removal fails.
     */
    private void purgeNextLocation() {
        int count = LocationManager2.getInstance().getLocationCount();
        if (count > 0) {
            List<WDTLocation> locations = LocationManager2.getInstance().getLocations();
            // Always takes the last entry, so the list shrinks from the end until the count
            // reaches zero.
            WDTLocation location = locations.get(count-1);
            LocationManager2.getInstance().removeLocation(location, new LocationManager2.LocationCallback() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        purgeNextLocation();
                    } else {
                        finishPurge();
                    }
                }
            });
        } else {
            finishPurge();
        }
    }

    private void finishPurge() {
        notifyPurgeDone();
    }

    private void waitForPurge() {
        synchronized (lock) {
            try {
                // The flag is set under the same lock before notify, so a notify that arrives
                // before wait is not lost. Spurious wakeups loop back here.
                while (!purgeDone) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    private void notifyPurgeDone() {
        synchronized (lock) {
            purgeDone = true;
            lock.notify();
        }
    }
}
