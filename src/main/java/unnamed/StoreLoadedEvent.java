/*
 * Carries a StoreError on the shared bus, and subscribers read it back with getStore.
 */
package unnamed;

import com.valteno.android.store.StoreError;

public class StoreLoadedEvent {
    private StoreError store;

    public static void publish(StoreError store) {
        StoreLoadedEvent event = new StoreLoadedEvent(store);
        EventBusHelper.getBus().post(event);
    }

    public StoreLoadedEvent(StoreError store) {
        this.store = store;
    }

    public StoreError getStore() {
        return store;
    }
}
