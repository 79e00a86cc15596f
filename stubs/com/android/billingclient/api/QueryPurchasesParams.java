package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * the product type BillingClient.queryPurchasesAsync asks for. The stand-in owns no purchases of
 * any type, so nothing is kept.
 */
public class QueryPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
