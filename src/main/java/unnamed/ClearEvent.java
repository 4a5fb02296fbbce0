/*
 * Posts a new, empty ClearEvent to the shared bus with postSticky.
 */
package unnamed;

public class ClearEvent {
    public static void publish() {
        ClearEvent clearEvent = new ClearEvent();
        EventBusHelper.getBus().postSticky(clearEvent);
    }

    public ClearEvent() {

    }
}
