/* Stand-in for Google Analytics (its API jar is not served on Maven Central): keeps the hits it is sent in memory; sends nothing. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String propertyId;
    private String screenName;
    private final List<Map<String, String>> sent = new ArrayList<>();

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) {
            copy.put("&cd", screenName);
        }
        copy.put("&tid", propertyId);
        sent.add(copy);
    }

    /** The hits sent so far. */
    public List<Map<String, String>> getSentHits() {
        return sent;
    }
}
