// Stand-in for Play billing's BillingClient (a billing service: the Play Store is not on these
// machines). It answers as a store where nothing is paid: setup OK, product details for the ids
// asked, no purchases, and a purchase flow that ends USER_CANCELED. Only a test's own call to
// setPurchaseStateForTesting puts a purchase of a product in the store. Answers arrive on the
// main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    /** The store's purchases: product id to purchase state. Empty unless a test fills it. */
    private static final Map<String, Integer> store = new HashMap<>();

    /** Test hook: the store holds a purchase of the product in this state (see Purchase.PurchaseState). */
    public static synchronized void setPurchaseStateForTesting(String productId, int purchaseState) {
        store.put(productId, purchaseState);
    }

    /** Test hook: the store holds no purchases again. */
    public static synchronized void clearPurchasesForTesting() {
        store.clear();
    }

    private static synchronized Integer purchaseState(String productId) {
        return store.get(productId);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; no connection is made.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always succeeds, and a disconnect is never reported.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * Lists every stored purchase, whatever product type the params ask for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, Integer> owned : store.entrySet()) {
                purchases.add(new Purchase(owned.getKey(), owned.getValue()));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    /**
     * Ends in onPurchasesUpdated: USER_CANCELED with no purchases, or OK with the store's purchase
     * of the product when a test put one there.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product of the flow is looked up.
        final String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        final Integer state = purchaseState(productId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                            Collections.singletonList(new Purchase(productId, state)));
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
