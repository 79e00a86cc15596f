package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * hears the answer of BillingClient.queryProductDetailsAsync.
 */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
