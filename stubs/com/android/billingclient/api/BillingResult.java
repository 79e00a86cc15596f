package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * the outcome of a billing call, a BillingClient.BillingResponseCode.
 */
public class BillingResult {

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
