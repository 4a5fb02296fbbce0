package com.valteno.android.googlemapslib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The valid frame times of each product, oldest first ("yyyy-MM-dd'T'HH:mm:ss", UTC).
 */
class FrameSet {
    private final Map<String, List<String>> times = new HashMap<>();

    void addProduct(String product, List<String> frameTimes) {
        times.put(product, frameTimes);
    }

    /** A set with no time at all counts as empty. */
    boolean isEmpty() {
        for (List<String> list : times.values()) {
            if (list != null && !list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    List<String> getTimes(String product) {
        return times.get(product);
    }

    /** The newest time of the product, or null without one. */
    String getLatest(String product) {
        List<String> list = times.get(product);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FrameSet && ((FrameSet) o).times.equals(times);
    }

    @Override
    public int hashCode() {
        return times.hashCode();
    }
}
