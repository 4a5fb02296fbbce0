/*
 * Posts a new, empty ReloadEvent to the shared bus.
 */
package unnamed;

public class ReloadEvent {
    public static void publish() {
        ReloadEvent event = new ReloadEvent();
        EventBusHelper.getBus().post(event);
    }

    public ReloadEvent() {

    }
}
