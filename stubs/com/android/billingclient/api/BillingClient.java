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

/**
 * Stands in for the Google Play billing client (com.android.billingclient:billing). It reaches no
 * store: it connects at once, offers no products (details queries answer OK with an empty list),
 * cannot start a purchase flow (BILLING_UNAVAILABLE) and reports no purchases, so every product is
 * unpaid. Only a test's own call to {@link #setTestPurchase} makes a product owned: purchase
 * queries of its type then return it. Answers are posted to the main looper, as the real client does.
 */
public class BillingClient {
    private static final Map<String, List<String>> testPurchases = new HashMap<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only: marks productId of productType ("inapp" or "subs") as purchased, or not. */
    public static synchronized void setTestPurchase(String productType, String productId, boolean purchased) {
        List<String> ids = testPurchases.get(productType);
        if (ids == null) {
            testPurchases.put(productType, ids = new ArrayList<>());
        }
        ids.remove(productId);
        if (purchased) {
            ids.add(productId);
        }
    }

    private static synchronized List<Purchase> purchasesOf(String productType) {
        List<Purchase> purchases = new ArrayList<>();
        List<String> ids = testPurchases.get(productType);
        if (ids != null) {
            for (String id : ids) {
                purchases.add(new Purchase(id, "test-token-" + id));
            }
        }
        return purchases;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                Collections.<ProductDetails>emptyList()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK),
                Collections.<SkuDetails>emptyList()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(params.getProductType(), l);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        List<Purchase> purchases = purchasesOf(productType);
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
        post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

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
