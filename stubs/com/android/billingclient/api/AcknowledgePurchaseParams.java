package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * which purchase BillingClient.acknowledgePurchase acknowledges. The stand-in owns no purchases,
 * so nothing is kept.
 */
public class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
