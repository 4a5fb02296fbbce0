package com.valteno.android.store;

/**
 * A store result: the billing response code and its message.
 */
public class StoreError {

    public static final int BILLING_UNAVAILABLE = 3;

    private final int code;
    private final String message;

    public StoreError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
