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
            EventBus.b()
                    .a(false)
                    .b(false)
                    .c(false)
                    .a();

            configured = true;
        }
        return EventBus.a();
    }


    /**
     * Convenience method to register an object for events.
     */
    public static void register(Object obj) {
        EventBus eventBus = getBus();
        if (!eventBus.b(obj)) {
            eventBus.a(obj);
        }
    }




    /**
     * Convenience method to unregister an object (destroy activity/view).
     */
    public static void unregister(Object obj) {
        EventBus eventBus = getBus();
        if (eventBus.b(obj)) {
            eventBus.c(obj);
        }
    }




    /**
     * Convenience method to post a non-null event.
     */
    public static void post(Object event) {
        // A null event is dropped without error, so callers need not check for null first.
        if (event != null) {
            getBus().f(event);
        }
    }

}
