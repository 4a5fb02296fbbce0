/*
 * Receives Firebase data messages and parses their "payload" string into a push alert. If the app
 * is running and no alert dialog is up, it opens WDTPushDialogActivity; otherwise it posts a
 * status-bar notification. Two static fields are shared with other classes. dialogShowing is set
 * here when the dialog activity starts and cleared through setDialogShowing when that activity
 * closes. notificationCount grows with each notification until resetCount is called. Tapping the
 * notification starts the app's launch activity with the alert in an extra that
 * PushAlertHelper.getAlertFromIntent reads back.
 */
package com.valteno.android.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valteno.android.application.WDTBaseApplication;
import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.IntentUtils;

import java.util.Locale;

/**
 * Push alert service that receives Firebase Cloud Messaging alerts
 */
public class WDTGooglePushService extends FirebaseMessagingService {

    /**
     * Notifications shown since the last resetCount. It becomes the badge number, and once above 1
     * it replaces the alert text with a summary.
     */
    private static int notificationCount = 0;
    /**
     * While true, new alerts become notifications even with the app running, so only one dialog
     * activity is opened at a time.
     */
    private static boolean dialogShowing = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map are ignored, as are messages without a "payload" key.
        if (remoteMessage.getData().size() > 0) {
            String alertData = remoteMessage.getData().get("payload");

            //Received message
            if (alertData != null) {
                showAlert(alertData, WDTApplicationStateService.isRunning());
            }
        }
    }

    private void showAlert(String alertData, boolean appRunning) {
        WDTPushAlert pushAlert = WDTPushAlert.parse(alertData);
        Context appContext = AppResources.getContext();

        if (appRunning && !dialogShowing) {
            //Show alert dialog if app is running
            Bundle args = new Bundle();
            args.putParcelable("pushAlert", pushAlert);

            // NEW_TASK is needed to start an activity from a service context. REORDER_TO_FRONT and
            // SINGLE_TOP bring an existing dialog activity forward instead of stacking another.
            IntentUtils.startActivity(
                    getApplicationContext(),
                    WDTPushDialogActivity.class,
                    args,
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            dialogShowing = true;
        } else {
            showNotification(appContext, pushAlert);
        }
    }

    public static void resetCount() {
        WDTGooglePushService.notificationCount = 0;
    }

    public static void setDialogShowing(boolean dialogShowing) {
        WDTGooglePushService.dialogShowing = dialogShowing;
    }

    /**
     * Show a notification for a push alert.
     */
    public static void showNotification(Context appContext, WDTPushAlert pushAlert) {
        final int smallIcon = AppResources.getImageResourceId("appicon_statusbar");
        final PendingIntent contentIntent = createContentIntent(appContext, pushAlert);
        final String title = AppUtils.getAppLabel();
        // Read as off/on durations: start at once, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        final long[] vibratePattern = new long[] { 0L, 100L, 200L, 300L };

        // For example, three alerts before a reset give count 3, the body "Multiple weather alerts
        // (3)" and number 3.
        ++notificationCount;
        String bodyText = pushAlert.getDescription();
        if (notificationCount > 1) {
            bodyText = String.format(Locale.US, "Multiple weather alerts (%d)", notificationCount);
        }

        final Notification notification = new NotificationCompat.Builder(appContext)
                .setContentTitle(title)
                .setContentText(bodyText)
                .setSmallIcon(smallIcon)
                .setContentIntent(contentIntent)
                .setNumber(notificationCount)
                .setSound(PushAlertHelper.getSoundUri(pushAlert))
                .setVibrate(vibratePattern)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText))
                .build();

        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        final NotificationManager notificationManager = (NotificationManager)
                appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one, which is why the
        // text summarises the count rather than listing each alert.
        notificationManager.notify(0, notification);
    }

    private static Intent createAlertIntent(WDTPushAlert pushAlert) {
        Intent intent = new Intent(IntentUtils.prefixWithPackage("gcmAction"));
        // The alert's string form is what getAlertFromIntent later hands to WDTPushAlert.parse.
        intent.putExtra(IntentUtils.qualifyActionName("pushAlert"), pushAlert.toString());

        return intent;
    }

    private static PendingIntent createContentIntent(Context appContext,
                                                     WDTPushAlert pushAlert) {
        // Returns null when no application context is available; otherwise the context is cast to
        // WDTBaseApplication to get its launch class.
        WDTBaseApplication app = (WDTBaseApplication) AppResources.getContext();
        if (app == null) {
            return null;
        }

        //Get launcher activity and create intent
        Class launchActivity = app.getLaunchClass();
        Intent alertIntent = createAlertIntent(pushAlert);
        alertIntent.setClass(appContext, launchActivity);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new PendingIntent overwrite the
        // extras of the earlier one, so a tap carries the latest alert.
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //Create PendingIntent
        return PendingIntent.getActivity(
                appContext,
                0,
                alertIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }
}
