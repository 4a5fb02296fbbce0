/*
 * Parses a purchase's JSON once and keeps the original text for toString. productId is required,
 * and malformed JSON or a missing productId throws JSONException; a missing purchaseToken becomes
 * an empty string.
 */
package com.valteno.android.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase record as the billing service reports it (JSON with productId and purchaseToken).
 */
public class Purchase {

    private final String productId;
    private final String token;
    private final String json;

    public Purchase(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.json = json;
        this.productId = object.getString("productId");
        this.token = object.optString("purchaseToken");
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return json;
    }
}
