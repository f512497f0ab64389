package billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import store.ProductState;

/**
 * The billing client and its connection. Purchase flow results go to the BillingManager; a
 * finished setup runs onReady. A lost connection is opened again by the next task that needs it.
 */
public class BillingConnection implements BillingClientStateListener, PurchasesUpdatedListener {
    private final BillingClient client;
    private final BillingManager manager;
    private final Runnable onReady;

    public BillingConnection(Context context, BillingManager manager, Runnable onReady) {
        this.manager = manager;
        this.onReady = onReady;
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    public BillingClient getClient() {
        return client;
    }

    public boolean isReady() {
        return client.isReady();
    }

    public void startConnection() {
        client.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            onReady.run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing is pending here: tasks call startConnection when they find the client not ready.
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            manager.notifyPurchaseFailed();
            return;
        }
        for (Purchase purchase : purchases) {
            manager.onPurchasesUpdated(purchase,
                    purchase.getPurchaseState() == 1 ? ProductState.PURCHASED : ProductState.NOT_PURCHASED);
        }
    }
}
