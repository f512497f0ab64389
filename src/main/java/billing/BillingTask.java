package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.common.AppConfig;
import app.util.ListUtil;
import store.ProductState;

/**
 * Queries product details and purchases through the billing client and feeds the answers to the
 * BillingManager. The counters hold the queries still running, so a second request waits for them.
 */
public abstract class BillingTask {
    protected final BillingManager manager;
    protected final AtomicInteger productQueries = new AtomicInteger();
    protected final AtomicInteger purchaseQueries = new AtomicInteger();

    protected BillingTask(BillingManager manager) {
        this.manager = manager;
    }

    public abstract void queryProductDetails();

    public abstract void refreshPurchases();

    public abstract void launchPurchaseFlow(Activity activity, String oldSku, String sku, int replaceSkuMode);

    /** Each queried id is purchased when an answered purchase holds it in the PURCHASED state. */
    protected void onPurchasesResponse(BillingResult result, List<String> ids, List<Purchase> purchases) {
        if (result.getResponseCode() == 0 && purchases != null) {
            for (String id : ids) {
                Purchase purchase = ListUtil.find(purchases, it -> it.getProducts().contains(id));
                boolean purchased = purchase != null && purchase.getPurchaseState() == 1;
                manager.updatePurchaseState(id, purchased ? ProductState.PURCHASED : ProductState.NOT_PURCHASED,
                        purchase == null ? null : purchase.getPurchaseToken());
            }
        }
        onPurchasesQueryFinished(result.getResponseCode());
    }

    protected void onPurchasesQueryFinished(int responseCode) {
        if (purchaseQueries.get() > 0) {
            purchaseQueries.decrementAndGet();
        }
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryPurchasesAsync finished: " + responseCode);
        }
    }
}
