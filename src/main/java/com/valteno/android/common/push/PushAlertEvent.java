/*
 * Carries a push alert and the location matched to it through the app's event bus. Each event is
 * posted as a sticky event, so a screen that subscribes after the post, such as one opened by the
 * View button, can still receive it, and current() reads the latest one back.
 */
package com.valteno.android.common.push;

import com.valteno.android.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;

import unnamed.EventBusHelper;

/**
 * Event fired by an incoming push alert that should be processed
 */
public class PushAlertEvent {

    private WDTPushAlert alert;
    private WDTLocation location;

    public static void post(WDTPushAlert alert, WDTLocation location) {
        PushAlertEvent event = new PushAlertEvent(alert, location);
        EventBusHelper.getBus().postSticky(event);
    }

    public static PushAlertEvent current() {
        return EventBusHelper.getBus().getStickyEvent(PushAlertEvent.class);
    }

    public PushAlertEvent(WDTPushAlert alert, WDTLocation location) {
        this.alert = alert;
        this.location = location;
    }

    public WDTPushAlert getAlert() {
        return this.alert;
    }

    public WDTLocation getLocation() {
        return location;
    }
}
