/*
 * Runs billing through the ProductDetails API of the Play Billing library. Configured products are
 * split into "subs" and "inapp" id lists, and one asynchronous query is sent for each non-empty
 * list, with results passed to BillingManager.onProductDetailsUpdated. productQueries counts
 * details requests in flight: it is raised before each request and lowered when a response is
 * handled, and queryProductDetails will not start while it is above zero; purchaseQueries plays
 * the same gating role for refreshPurchases. launchPurchaseFlow builds flow parameters from the
 * cached ProductDetails and offer token, and passes the old product's purchase token when
 * replacing a subscription.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import store.BillingRegistry;
import strings.ErrorMessages;
import store.ProductInfo;
import store.ProductState;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryPurchasesParams;

import app.common.AppConfig;
import app.util.ListUtil;
import util.ToastUtils;

import ui.BillingUi;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing proxy implementation for ProductDetails types
 */
public class ProductDetailsBillingTask extends BillingTask {

    public ProductDetailsBillingTask(BillingManager manager) {
        super(manager);
    }

    /**
     * The status code only picks the debug message; whether the manager is updated depends solely
     * on productType and details being non-null.
     */
    private void onProductDetailsLoaded(String productType, int responseCode, List<ProductDetails> details) {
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
        // The guard keeps the counter from going below zero, as on the empty-ids path, which calls
        // here without having raised it.
        if (productQueries.get() > 0) {
            productQueries.decrementAndGet();
        }
        // productType is null only on the empty-ids path; details is null on every failed or empty
        // response.
        if (productType == null || details == null) {
            return;
        }
        manager.onProductDetailsUpdated(productType, details);
    }


    /**
     * Raises productQueries before sending, so a concurrent queryProductDetails call is refused
     * until this response is handled. All ids in one request share the given type.
     */
    private void queryProductDetailsByType(String productType, List<String> ids) {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryProductDetailsAsync type : " + productType + " start");
        }
        productQueries.incrementAndGet();

        List<com.android.billingclient.api.QueryProductDetailsParams.Product> products = ListUtil.map(ids,
                id -> com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(productType)
                        .build());

        // query details asynchronously
        com.android.billingclient.api.QueryProductDetailsParams detailsParams = com.android.billingclient.api.QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        BillingConnection billingClient = BillingRegistry.getInstance().getConnection();
        // The response arrives later on the listener, which maps the billing response code to a
        // status and always ends in onProductDetailsLoaded, so the counter is always lowered.
        billingClient.getClient().queryProductDetailsAsync(detailsParams,
                new com.android.billingclient.api.ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
                        int code = result.getResponseCode();
                        if (AppConfig.DEBUG) {
                            Log.d("BillingManager", "onProductDetailsResponse: " + code + " " + result.getDebugMessage());
                        }
                        switch (code) {
                            // Code 0 is the library's OK and code 5 its DEVELOPER_ERROR; every
                            // other code is folded into status 5.
                            case 0: {
                                // An OK response with an empty list counts as status 3 and leaves
                                // the manager untouched.
                                if (!details.isEmpty()) {
                                    onProductDetailsLoaded(productType, 0, details);
                                } else {
                                    onProductDetailsLoaded(productType, 3, null);
                                }
                                break;
                            }
                            case 5: {
                                onProductDetailsLoaded(productType, 4, null);
                                break;
                            }
                            default: {
                                onProductDetailsLoaded(productType, 5, null);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Raises purchaseQueries and queries purchases of one type; the requested ids are handed to
     * onPurchasesResponse with the result.
     */
    private void queryPurchasesByType(String productType, List<String> ids) {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryPurchasesAsync type:" + productType);
        }
        BillingConnection billingClient = BillingRegistry.getInstance().getConnection();
        purchaseQueries.incrementAndGet();
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        billingClient.getClient().queryPurchasesAsync(params, (result, purchases) ->
                onPurchasesResponse(result, ids, purchases));
    }

    @Override
    public void queryProductDetails() {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryProductDetailsAsync start");
        }
        // Both type queries raise the counter, so after one call further calls are ignored until
        // every response has been handled.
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
            // A null type makes onProductDetailsLoaded only log, without touching the manager.
            onProductDetailsLoaded(null, 1, null);
            return;
        }
        List<String> subsSkus = new ArrayList<>();
        List<String> inappSkus = new ArrayList<>();
        // Products whose type is neither "subs" nor "inapp" are not queried.
        for (ProductInfo it : manager.getProducts()) {
            if (it.getType().equals("subs")) {
                subsSkus.add(it.getProductId());
            } else if (it.getType().equals("inapp")) {
                inappSkus.add(it.getProductId());
            }
        }

        if (!subsSkus.isEmpty()) {
            queryProductDetailsByType("subs", subsSkus);
        }
        if (!inappSkus.isEmpty()) {
            queryProductDetailsByType("inapp", inappSkus);
        }
    }


    @Override
    public void refreshPurchases() {
        // Returns silently while any purchase query is still in flight.
        if (purchaseQueries.get() > 0) {
            return;
        }
        if (!manager.hasProducts()) {
            // Hands status 1 to onPurchasesQueryFinished without sending any query.
            onPurchasesQueryFinished(1);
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
            queryPurchasesByType("subs", subsSkus);
        }
        if (!inappSkus.isEmpty()) {
            queryPurchasesByType("inapp", inappSkus);
        }
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String oldSku, String sku, int replaceSkuMode) {
        BillingConnection billingClient = BillingRegistry.getInstance().getConnection();
        // When the connection is not ready, this call only starts connecting and returns, so the
        // purchase has to be requested again.
        if (!billingClient.isReady()) {
            billingClient.startConnection();
            return;
        }
        ProductState skuState = manager.getProductState(sku);
        ProductDetails productDetails = skuState.getProductDetails();
        // ProductDetails is set only after a details response for this id, so a product not yet
        // loaded shows the unavailable screen.
        if (productDetails == null) {
            BillingUi.showUnavailable(activity, sku);
            return;
        }
        try {
            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);
            // Subscriptions without an offer token stop with the purchase error toast; in-app
            // products go on without a token.
            if (skuState.getOfferToken() == null) {
                if ("subs".equals(skuState.getType())) {
                    ToastUtils.show(activity, ErrorMessages.PURCHASE_ERROR);
                    return;
                }
            } else {
                builder.setOfferToken(skuState.getOfferToken());
            }
            BillingFlowParams.Builder payload = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ListUtil.listOf(builder.build()));
            String oldId = null;
            if (oldSku != null) {
                // getProductState creates a state for an unknown old id; its token is then null
                // and no subscription update is attached.
                ProductState oldSkuState = manager.getProductState(oldSku);
                oldId = oldSkuState.getPurchaseToken();
            }
            if (AppConfig.DEBUG) {
                Log.e("BillingManager", "doPurchase oldPurchaseToken:" + oldId);
            }
            if (oldId != null) {
                // replaceSkuMode is passed through as the replacement proration mode, and only
                // when the old product has a stored token.
                payload.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldId)
                        .setReplaceProrationMode(replaceSkuMode)
                        .build());
            }
            billingClient.getClient().launchBillingFlow(activity, payload.build());
        } catch (Exception e) {
            ToastUtils.show(activity, ErrorMessages.PURCHASE_ERROR);
        }
    }
}
