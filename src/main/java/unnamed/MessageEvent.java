/*
 * Wraps a message string and posts it on the shared bus with post.
 */
package unnamed;

public class MessageEvent {
    private String message;

    public static void publish(String message) {
        MessageEvent event = new MessageEvent(message);
        EventBusHelper.getBus().post(event);
    }

    public MessageEvent(String message) {
        this.message = message;
    }
}
