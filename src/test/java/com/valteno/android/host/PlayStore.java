package com.valteno.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.valteno.android.whitelabel.application.WHTApplication;

import standin.PlayStoreBilling;

/**
 * The app on a device with the Play Store: before the app starts, the Play Store's billing
 * service (its stand-in, stubs/standin, selling the bundled config's pack) is handed to the bind
 * that the app's store makes, as the Play Store would hand its service.
 */
public class PlayStore extends WHTApplication {

    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new PlayStoreBilling().product(getPackageName() + ".prod.essentialspack", "Essentials Pack", "$2.99"));
        super.onCreate();
    }
}
