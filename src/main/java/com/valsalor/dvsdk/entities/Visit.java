package com.valsalor.dvsdk.entities;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's answer to a visit: the impression id that later requests report against. */
public class Visit {

    private final String impressionId;

    public Visit(JSONObject json) throws JSONException {
        impressionId = json.getString("impressionId");
    }

    public String getImpressionId() {
        return impressionId;
    }
}
