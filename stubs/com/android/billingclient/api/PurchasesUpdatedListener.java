package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * hears how a billing flow ended.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
