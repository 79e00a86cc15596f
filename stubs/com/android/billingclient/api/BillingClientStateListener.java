package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * hears the end of BillingClient.startConnection.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
