package com.gartera.android.billing;

/**
 * A billing request that the service refused, with its response code (1 canceled by the user,
 * 3 billing unavailable, 4 item unavailable, 5 developer error, ...).
 */
public class BillingException extends Exception {
    public BillingException(int responseCode) {
        // The default message names the code, e.g. "Billing response 3".
        this(responseCode, "Billing response " + responseCode);
    }

    public BillingException(int responseCode, String message) {
        super(message);
    }
}
