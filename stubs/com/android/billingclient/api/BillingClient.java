package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is
 * not served here and needs the Play Store. It answers unpaid: it connects, owns no purchases,
 * gives subscription details from the small price list below, and ends every billing flow with
 * USER_CANCELED. Every answer is posted to the main looper. A test that needs a paid user shadows
 * queryPurchasesAsync in test code.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;

        private BillingResponseCode() {
        }
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;

        private ConnectionState() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    /**
     * Price list: a product id whose last dot-separated part contains one of these words
     * (case-insensitive) gets that price; week, month and year are checked in that order.
     */
    private static final String[][] PRICES = {
            // word, formatted price
            {"week", "$1.99"},
            {"month", "$4.99"},
            {"year", "$29.99"},
    };

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public void startConnection(final BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // endConnection before the answer drops it.
                if (connectionState == ConnectionState.CONNECTING) {
                    connectionState = ConnectionState.CONNECTED;
                    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
                }
            }
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Owns nothing: OK with an empty list. */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                        new ArrayList<Purchase>());
            }
        });
    }

    /** Details for each queried subscription whose id matches a word of the price list. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (!ProductType.SUBS.equals(product.getProductType())) {
                continue;
            }
            String id = product.getProductId();
            String word = id.substring(id.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            for (String[] price : PRICES) {
                if (word.contains(price[0])) {
                    ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(price[1]);
                    ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                            "offer-" + id, Collections.singletonList(phase));
                    details.add(new ProductDetails(id, Collections.singletonList(offer)));
                    break;
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /** The flow opens (OK) and the user leaves it without buying: USER_CANCELED, no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }
}
