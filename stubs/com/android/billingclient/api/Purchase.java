package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * a purchase the user owns. The stand-in never makes one (it answers unpaid); the public
 * constructor lets test code hand one over, e.g. from a Robolectric shadow of
 * BillingClient.queryPurchasesAsync.
 */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final List<String> products;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean autoRenewing;
    private final boolean acknowledged;

    public Purchase(List<String> products, String purchaseToken, int purchaseState,
                    boolean autoRenewing, boolean acknowledged) {
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.autoRenewing = autoRenewing;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
