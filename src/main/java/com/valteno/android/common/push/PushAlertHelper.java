/*
 * Works out what is needed to present a push alert: a raw-resource sound URI built from the
 * alert's sound name, one-shot playback of that sound, and the saved or current location the alert
 * refers to. It also parses the alert back out of a launch intent. findLocation matches custom and
 * lightning alerts by location code and WWA alerts by zone code. getAlertFromIntent reads the
 * extra that WDTGooglePushService writes into its notification intent. The three methods taking an
 * alert return null or do nothing when it is null.
 */
package com.valteno.android.common.push;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.StringUtils;

import java.util.List;

/**
 * Helper class to handle playing sound and finding location
 */
public class PushAlertHelper {

    private static boolean muted = false;

    public static Uri getSoundUri(WDTPushAlert pushAlert) {
        if (pushAlert == null) {
            return null;
        }

        //Get alert sound name
        String soundName = pushAlert.getSound();
        if (soundName == null) {
            return null;
        }
        // Android resource names are lowercase, so a sound name such as "Siren" resolves to
        // raw/siren.
        soundName = soundName.toLowerCase();

        // Map numeric sound names to raw resource names
        if (soundName.equals("111")) {
            // Resource names cannot begin with a digit, so the two numeric codes get letter-led
            // names: "111" becomes raw/a11. Other names pass through unchanged, and the resource
            // is not checked for existence.
            soundName = "a11";
        } else if (soundName.equals("222")) {
            soundName = "a22";
        }

        //Get sound URI
        return Uri.parse("android.resource://" + AppUtils.getAppPackageName() + "/raw/" + soundName);
    }

    public static void playSound(WDTPushAlert pushAlert) {
        if (pushAlert == null) {
            return;
        }

        final Uri soundUri = PushAlertHelper.getSoundUri(pushAlert);
        if (soundUri == null) {
            return;
        }

        final Context appContext = AppResources.getContext();
        if (appContext == null) {
            return;
        }

        // MediaPlayer.create returns null when the URI cannot be opened, for example when no raw
        // resource has that name, and then nothing plays. The completion listener releases each
        // player once its sound ends.
        final MediaPlayer mp = MediaPlayer.create(appContext, soundUri);
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }

    /**
     * Custom and lightning alerts try the current location first, then the saved locations in list
     * order, and the first code match wins. WWA alerts look the zone code up through
     * LocationManager2, then fall back to the current location's zone. Any other alert type yields
     * null.
     */
    public static WDTLocation findLocation(WDTPushAlert pushAlert) {
        if (pushAlert == null) {
            return null;
        }

        WDTLocation loc;

        if (pushAlert.getType() == WDTPushAlert.Type.CUSTOM ||
                pushAlert.getType() == WDTPushAlert.Type.LIGHTNING) {
            String locCode = pushAlert.getLocationCode();

            //Check current location
            loc = LocationManager2.getInstance().getCurrentLocation();
            String currentLocCode = null;
            if (loc != null) {
                currentLocCode = loc.getLocationCode();
            }
            // A current location with the same code is preferred over a saved entry that has that
            // code.
            if (loc != null && currentLocCode != null && locCode.equals(currentLocCode)) {
                return loc;
            }

            // Attempt to find the matching location
            List<WDTLocation> locations = LocationManager2.getInstance().getLocations();
            for (WDTLocation loc2 : locations) {
                if (loc2.getLocationCode() != null && loc2.getLocationCode().equals(locCode)) {
                    return loc2;
                }
            }
            loc = null;

        } else if (pushAlert.getType() == WDTPushAlert.Type.WWA) {
            loc = null;
            String zoneCode = pushAlert.getZoneCode();
            // An empty or missing zone code cannot match anything, so the method returns null
            // before any lookup.
            if (StringUtils.isEmptyOrNull(zoneCode)) {
                return null;
            }

            WDTLocation foundLoc = LocationManager2.getInstance().findLocation(zoneCode);
            if (foundLoc != null) {
                loc = foundLoc;
            } else {
                //Still could be current location if it is recognized
                WDTLocation currentLoc = LocationManager2.getInstance().getCurrentLocation();
                if (currentLoc != null) {
                    String locCode = currentLoc.getZoneCode();
                    // locCode may be null here; equals then returns false and the method ends with
                    // null.
                    if (zoneCode.equals(locCode)) {
                        //zone code is current location, return it
                        return currentLoc;
                    }
                }
            }
        } else {
            loc = null;
        }

        return loc;
    }

    /**
     * Returns null unless the action is the package-prefixed gcmAction and the alert extra is
     * present. That extra holds the alert's toString text, written by createAlertIntent, which
     * WDTPushAlert.parse turns back into an alert.
     */
    public static WDTPushAlert getAlertFromIntent(Intent intent) {
        WDTPushAlert pushAlert = null;
        String action = intent.getAction();

        //Handle GCM intent
        if (IntentUtils.prefixWithPackage("gcmAction").equals(action)) {
            final String pushAlertKey = IntentUtils.qualifyActionName("pushAlert");
            String alertData = intent.getStringExtra(pushAlertKey);

            if (alertData != null) {
                pushAlert = WDTPushAlert.parse(alertData);
            }
        }

        return pushAlert;
    }
}
