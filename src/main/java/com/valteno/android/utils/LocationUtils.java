/*
 * Reports whether the GPS and network location providers are enabled by asking the system
 * LocationManager on each call. It also keeps a shared click listener that dismisses whichever
 * dialog it is attached to.
 */
package com.valteno.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

/**
 * Location provider utilities.
 */
public final class LocationUtils {

    private static AlertDialog alertDialog = null;

    private static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Every button value falls to default, so any button closes the dialog.
            switch(which) {
                default:
                    dialog.dismiss();
            }
        }
    };

    public static boolean isGpsEnabled(Context ctx) {
        LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context ctx) {
        LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
