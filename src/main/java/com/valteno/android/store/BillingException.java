package com.valteno.android.store;

/**
 * Handles errors within In-App billing transactions.
 */
public class BillingException extends Exception {

    /**
     * Package-private and not final, so the same package can replace it after construction.
     */
    StoreError error;

    /** 
     * Constructs a new BillingException from a given StoreError object.
     */
    public BillingException(StoreError error) {
        // There is no underlying cause in this case.
        this(error, null);
    }

    /**
     * Constructs a new BillingException from an error code and message.
     */
    public BillingException(int errorCode, String errorMessage) {
        this(new StoreError(errorCode, errorMessage));
    }

    /**
     * Constructs a new BillingException from an existing exception, allowing for traces to be
     * inspected in either the BillingException or the base exception.
     * 
     * @param error the StoreError object containing error message and code.
     * @param cause the originating exception that is being (re)thrown.
     */
    public BillingException(StoreError error, Exception cause) {
        // error must not be null; its message becomes this exception's message.
        super(error.getMessage(), cause);
        this.error = error;
    }

    /**
     * Constructs a new BillingException from an existing exception, allowing for traces to be
     * inspected in either the BillingException or the base exception.
     * @param cause the originating exception that is being (re)thrown.
     */
    public BillingException(int errorCode, String errorMessage, Exception cause) {
        // Both the code-and-message pair and the cause are kept.
        this(new StoreError(errorCode, errorMessage), cause);
    }

    /**
     * Gets the StoreError instance held by this exception.
     */
    public StoreError getError() {
        return error;
    }
}
