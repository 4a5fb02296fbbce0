/*
 * A process-wide static registry. All three methods lock the class, so adding, removing and
 * notifying do not interleave.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners where the device's current location now is.
 */
public class LocationNotifier {

    public interface Listener {
        /**
         * Note the order of the arguments: longitude comes before latitude.
         */
        void onLocation(double longitude, double latitude);
    }

    private static final List<Listener> listeners = new ArrayList<>();

    public static synchronized void addListener(Listener listener) {
        // Duplicates are allowed, so a listener added twice is told twice, and remove drops one
        // occurrence.
        listeners.add(listener);
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static synchronized void notifyLocation(double longitude, double latitude) {
        // The loop walks a copy, so a listener may remove itself during its callback without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onLocation(longitude, latitude);
        }
    }
}
