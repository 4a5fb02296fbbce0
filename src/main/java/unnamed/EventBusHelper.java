package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Local event controller.
 */
public final class EventBusHelper {

	/**
	 * Set after the default bus is built, so later calls skip the builder and reuse the default
	 * instance.
	 */
	static boolean configured = false;

    /**
     * Convenience accessor for event bus singleton; configures it on first use.
     */
    public static EventBus getBus() {
        if (!configured) {
            EventBus.builder()
                    .logSubscriberExceptions(false)
                    .logNoSubscriberMessages(false)
                    .sendNoSubscriberEvent(false)
                    .installDefaultEventBus();

            configured = true;
        }
        return EventBus.getDefault();
    }


    /**
     * Convenience method to register an object for events.
     */
    public static void register(Object obj) {
        EventBus eventBus = getBus();
        if (!eventBus.isRegistered(obj)) {
            eventBus.register(obj);
        }
    }




    /**
     * Convenience method to unregister an object (destroy activity/view).
     */
    public static void unregister(Object obj) {
        EventBus eventBus = getBus();
        if (eventBus.isRegistered(obj)) {
            eventBus.unregister(obj);
        }
    }




    /**
     * Convenience method to consume (remove) a non-null sticky event once it has been handled.
     */
    public static void consume(Object event) {
        // A null event is dropped without error, so callers need not check for null first.
        if (event != null) {
            getBus().removeStickyEvent(event);
        }
    }

}
