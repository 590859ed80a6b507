// Stand-in for Play Billing's BillingResult (a response code and message).
package com.android.billingclient.api;

public class BillingResult {
    /**
     * Play Billing keeps these codes in BillingClient.BillingResponseCode rather than here; the
     * values match.
     */
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
