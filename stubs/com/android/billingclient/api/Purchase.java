package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here:
 * a purchase the user owns. The stand-in never makes one (it answers unpaid).
 */
public abstract class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public abstract List<String> getProducts();

    public abstract String getPurchaseToken();

    public abstract int getPurchaseState();

    public abstract boolean isAutoRenewing();

    public abstract boolean isAcknowledged();
}
