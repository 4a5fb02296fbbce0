/*
 * Carries an on/off background-tracking flag; post() wraps the flag in a new event and sends it on
 * the shared EventBusHelper bus.
 */
package unnamed;

public class BackgroundTrackingEvent {

    public static void post(boolean enabled) {
        BackgroundTrackingEvent event = new BackgroundTrackingEvent(enabled);
        EventBusHelper.getBus().post(event);
    }

    private boolean enabled;

    public BackgroundTrackingEvent(boolean _enabled) {
       this.enabled = _enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
