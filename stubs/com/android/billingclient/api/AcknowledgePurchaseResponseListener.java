package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * hears the answer of BillingClient.acknowledgePurchase.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
