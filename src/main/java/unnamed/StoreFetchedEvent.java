/*
 * Carries a Purchase and posts it on the shared bus through publish.
 */
package unnamed;

import com.valteno.android.store.Purchase;

public class StoreFetchedEvent {
    private Purchase store;

    public static void publish(Purchase store) {
        StoreFetchedEvent event = new StoreFetchedEvent(store);
        EventBusHelper.getBus().post(event);
    }

    public StoreFetchedEvent(Purchase store) {
        this.store = store;
    }
}
