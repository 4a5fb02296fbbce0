package com.valteno.android.application.licensing;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.valteno.android.application.R;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.FeatureFlags;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Wrapper class for the Google Play licensing service
 */
public final class LicenseManager {

    // WeakReference to parent activity
    private static WeakReference<Activity> activityRef;
    /**
     * A non-null licenseChecker marks a check in progress. Every result handler and
     * stopLicenseCheck clears it.
     */
    private static LicenseCheckerCallback callback = null;
    private static LicenseChecker licenseChecker = null;

    // To bypass the license check on initialization set
    // lastCheckTime = System.currentTimeMillis() - checkInterval
    private static long lastCheckTime = 0;
    /**
     * Starts true, so the app counts as licensed until a check reports otherwise.
     */
    private static boolean licensed = true;

    /**
     * At most one check per day. Because lastCheckTime starts at 0, the first call always checks.
     * A result recorded at time T blocks further checks until T + 86,400,000 ms.
     */
    private static final long checkInterval = DateTimeUtils.MILLIS_PER_DAY;

    public static void checkLicense(Activity activity, String publicKey) {
        // Only run one license check at a time
        if (licenseChecker != null) {
            return;
        }

        // Failed and errored checks also set lastCheckTime, so a retry also waits a full interval;
        // until then a refused licence leads to the licence dialog on every launch.
        if ((FeatureFlags.licensingEnabled) && (lastCheckTime + checkInterval < System.currentTimeMillis())) {
            startLicenseCheck(activity, publicKey);
        } else if (FeatureFlags.licensingEnabled && !licensed) {
            showLicenseDialog(activity);
        }
    }

    /** Hands the app over to the buy-or-quit licence dialog. */
    private static void showLicenseDialog(Activity activity) {
        final Intent intent = new Intent(activity.getBaseContext(), WDTLicenseDialogActivity.class);
        intent.putExtra(AppUtils.getAppPackageName() + ".licenseDialogId", 0);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void startLicenseCheck(Activity activity, String publicKey) {
        // A weak reference, so this static field does not keep a finished activity alive. The
        // callback reads it once, when it is constructed.
        activityRef = new WeakReference<Activity>(activity);

        // use the android ID on the device to salt the license policy.
        byte[] SALT = new byte[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };

        // Falls back to a random UUID when no Android ID is available, so the device id differs on
        // every check.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
        if (null == deviceId) {
            deviceId = UUID.randomUUID().toString();
        }

        // Copies one byte from each of the first eight characters of the device id into fixed salt
        // slots. The id must have at least 8 characters; a UUID string has 36.
        SALT[0] = (byte) (deviceId.charAt(0) & 0xFF);
        SALT[2] = (byte) (deviceId.charAt(1) & 0xFF);
        SALT[5] = (byte) (deviceId.charAt(2) & 0xFF);
        SALT[9] = (byte) (deviceId.charAt(3) & 0xFF);
        SALT[11] = (byte) (deviceId.charAt(4) & 0xFF);
        SALT[14] = (byte) (deviceId.charAt(5) & 0xFF);
        SALT[16] = (byte) (deviceId.charAt(6) & 0xFF);
        SALT[18] = (byte) (deviceId.charAt(7) & 0xFF);

        AESObfuscator obfuscator = new AESObfuscator(SALT, activity.getPackageName(), deviceId);

        licenseChecker = new LicenseChecker(activity, new ServerManagedPolicy(activity, obfuscator), publicKey);

        callback = new LicenseResultCallback();
        // The result arrives later through one of the callback's methods. Until then, checkLicense
        // returns immediately.
        licenseChecker.checkAccess(callback);
    }

    /**
     * Clears the in-progress marker so a later checkLicense can start again. lastCheckTime is left
     * unchanged.
     */
    public static void stopLicenseCheck() {
        if (licenseChecker != null) {
            licenseChecker.onDestroy();
            licenseChecker = null;
        }
    }

    private static class LicenseResultCallback implements LicenseCheckerCallback {

        Activity activity;

        LicenseResultCallback() {
            // Captured once here. If the activity is gone by the time a result arrives, the
            // handlers skip the dialog.
            this.activity = activityRef.get();
        }

        @Override
        public void allow(int i) {
            // Records the time, sets licensed, and ends the in-progress state.
            lastCheckTime = System.currentTimeMillis();
            licensed = true;
            licenseChecker = null;
        }

        @Override
        public void dontAllow(int i) {
            lastCheckTime = System.currentTimeMillis();
            // Records the time and ends the in-progress state before the activity checks, so a new
            // check stays blocked for the interval even when no dialog is shown.
            licensed = false;
            licenseChecker = null;

            // check to see if parent activity is still active
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // start the license dialog activity
            showLicenseDialog(activity);
        }

        @Override
        public void applicationError(int i) {
            lastCheckTime = System.currentTimeMillis();
            licensed = false;
            licenseChecker = null;

            // check to see if parent activity is still active
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // start the license error dialog activity
            final String errorMessage = String.format(activity.getString(R.string.licensingErrorMsg), i);
            final Intent intent = new Intent(activity.getBaseContext(), WDTLicenseDialogActivity.class);
            final String pkg = AppUtils.getAppPackageName();

            intent.putExtra(pkg + ".licenseDialogId", 1);
            intent.putExtra(pkg+ ".licenseDialogErrMsg", errorMessage);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
