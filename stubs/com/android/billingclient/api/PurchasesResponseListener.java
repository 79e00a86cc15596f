package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * hears the answer of BillingClient.queryPurchasesAsync.
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
