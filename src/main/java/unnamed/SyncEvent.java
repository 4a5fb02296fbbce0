/*
 * Posts a new, empty SyncEvent to the shared bus.
 */
package unnamed;

public class SyncEvent {
    public static void publish() {
        SyncEvent event = new SyncEvent();
        EventBusHelper.getBus().post(event);
    }

    public SyncEvent() {

    }
}
