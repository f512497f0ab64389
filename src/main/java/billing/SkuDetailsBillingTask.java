/*
 * Runs billing through the older SkuDetails API of the Play Billing library, with the same
 * structure as the ProductDetails task. Configured products are split into "subs" and "inapp" id
 * lists, one asynchronous query is sent for each non-empty list, and details go to
 * BillingManager.onSkuDetailsUpdated. productQueries and purchaseQueries are raised before each
 * request and checked so that a second round does not start while one is in flight. Purchases are
 * launched from the cached SkuDetails alone, with no offer token; an old product's purchase token,
 * when present, turns the flow into a subscription replacement.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import store.BillingRegistry;
import store.ProductInfo;
import store.ProductState;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.common.AppConfig;

import ui.BillingUi;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing proxy implementation for SkuDetails types.
 */
public class SkuDetailsBillingTask extends BillingTask {

    public SkuDetailsBillingTask(BillingManager manager) {
        super(manager);
    }

    /**
     * No product type is passed on, since onSkuDetailsUpdated copies every field whatever the
     * type. The status code only picks the debug message.
     */
    private void onSkuDetailsLoaded(int responseCode, List<SkuDetails> details) {
        if (AppConfig.DEBUG) {
            switch (responseCode) {
                default: {
                    Log.e("BillingManager", "Succeed to get ProductDetails");
                    break;
                }
                case 1: {
                    Log.e("BillingManager", "Product ids is empty for ProductDetails");
                    break;
                }
                case 2: {
                    Log.e("BillingManager", "Client does not support ProductDetails");
                    break;
                }
                case 3: {
                    Log.e("BillingManager", "Found null or empty ProductDetails");
                    break;
                }
                case 5: {
                    Log.e("BillingManager", "Other error to request ProductDetails");
                }
            }
        }
        // The guard keeps the counter at zero or above, because the empty-ids path arrives here
        // without raising it.
        if (productQueries.get() > 0) {
            productQueries.decrementAndGet();
        }
        // Null details means an empty, failed or skipped query, and the manager is left untouched.
        if (details == null) {
            return;
        }
        manager.onSkuDetailsUpdated(details);
    }

    private void querySkuDetailsByType(String productType, List<String> ids) {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryProductDetailsAsync type : " + productType + " start");
        }
        // Raised before sending and lowered in onSkuDetailsLoaded, which every response branch
        // reaches.
        productQueries.incrementAndGet();
        SkuDetailsParams detailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(ids)
                .setType(productType)
                .build();
        BillingConnection billingClient = BillingRegistry.getInstance().getConnection();
        billingClient.getClient().querySkuDetailsAsync(detailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                int code = result.getResponseCode();
                if (AppConfig.DEBUG) {
                    String message = result.getDebugMessage();
                    Log.i("BillingManager", "queryProductDetailsAsync type: " + productType + " result: " + code + " " + message);
                }
                // Code 0 is the library's OK and code 5 its DEVELOPER_ERROR; any other code
                // becomes status 5.
                switch (code) {
                    case 0: {
                        // A null list is handled like an empty one and reported as status 3.
                        if (details != null && !details.isEmpty()) {
                            onSkuDetailsLoaded(0, details);
                        } else {
                            onSkuDetailsLoaded(3, null);
                        }
                        break;
                    }
                    case 5: {
                        onSkuDetailsLoaded(4, null);
                        break;
                    }
                    default: {
                        onSkuDetailsLoaded(5, null);
                    }
                }
            }
        });
    }

    /**
     * Uses the queryPurchasesAsync overload that takes the type string; the requested ids go to
     * onPurchasesResponse along with the result.
     */
    private void querySkuPurchasesByType(String productType, List<String> ids) {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryPurchasesAsync type : " + productType + " start");
        }
        purchaseQueries.incrementAndGet();
        BillingConnection billingClient = BillingRegistry.getInstance().getConnection();
        billingClient.getClient()
                .queryPurchasesAsync(productType, (result, purchases) -> {
                    onPurchasesResponse(result, ids, purchases);
                });
    }

    @Override
    public void queryProductDetails() {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryProductDetailsAsync start");
        }
        // Stays blocked until both the subscription and in-app responses have been handled.
        if (productQueries.get() > 0) {
            if (AppConfig.DEBUG) {
                Log.e("BillingManager", "queryProductDetailsAsync interrupt because of task exists");
            }
            return;
        }
        if (!manager.hasProducts()) {
            if (AppConfig.DEBUG) {
                Log.e("BillingManager", "queryProductDetailsAsync error : empty ids");
            }
            // Only logs and leaves the counter at zero; no query is sent.
            onSkuDetailsLoaded(1, null);
            return;
        }
        List<String> subsSkus = new ArrayList<>();
        List<String> inappSkus = new ArrayList<>();
        for (ProductInfo it : manager.getProducts()) {
            if (it.getType().equals("subs")) {
                subsSkus.add(it.getProductId());
            } else if (it.getType().equals("inapp")) {
                inappSkus.add(it.getProductId());
            }
        }

        if (!subsSkus.isEmpty()) {
            querySkuDetailsByType("subs",
                    subsSkus);
        }
        if (!inappSkus.isEmpty()) {
            querySkuDetailsByType("inapp",
                    inappSkus);
        }
    }

    /**
     * There is no hasProducts check here: with no configured products neither query is sent and no
     * status is reported.
     */
    @Override
    public void refreshPurchases() {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "refreshPurchasesAsync start");
        }
        if (purchaseQueries.get() > 0) {
            if (AppConfig.DEBUG) {
                Log.i("BillingManager", "refreshPurchasesAsync interrupt because of task exists");
            }
            return;
        }
        List<String> subsSkus = new ArrayList<>();
        List<String> inappSkus = new ArrayList<>();
        for (ProductInfo it : manager.getProducts()) {
            if (it.getType().equals("subs")) {
                subsSkus.add(it.getProductId());
            } else if (it.getType().equals("inapp")) {
                inappSkus.add(it.getProductId());
            }
        }

        if (!subsSkus.isEmpty()) {
            querySkuPurchasesByType("subs",
                    subsSkus);
        }
        if (!inappSkus.isEmpty()) {
            querySkuPurchasesByType("inapp",
                    inappSkus);
        }
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String oldSku, String sku, int replaceSkuMode) {
        BillingConnection billingClient = BillingRegistry.getInstance().getConnection();
        // When the connection is not ready, this call only starts connecting and returns without
        // launching.
        if (!billingClient.isReady()) {
            billingClient.startConnection();
            return;
        }
        ProductState skuState = manager.getProductState(sku);
        SkuDetails skuDetails = skuState.getSkuDetails();
        // SkuDetails is cached only after a details response for this id has been copied in.
        if (skuDetails == null) {
            BillingUi.showUnavailable(activity, sku);
            return;
        }
        String oldId = null;
        // An unknown old id gets a fresh state with no token, so no subscription update is
        // attached.
        if (oldSku != null) {
            ProductState oldSkuState = manager.getProductState(oldSku);
            oldId = oldSkuState.getPurchaseToken();
        }
        BillingFlowParams.Builder payload = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails);
        if (AppConfig.DEBUG) {
            Log.e("BillingManager", "doPurchase oldSkuPurchaseToken:" + oldId);
        }
        if (oldId != null) {
            // replaceSkuMode is used only when the old product has a stored purchase token.
            payload.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldId)
                    .setReplaceProrationMode(replaceSkuMode)
                    .build());
        }
        // There is no try block here, so exceptions from building or launching reach the caller.
        billingClient.getClient().launchBillingFlow(activity, payload.build());
    }
}
