package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * the product type BillingClient.queryPurchasesAsync asks for.
 */
public class QueryPurchasesParams {

    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
