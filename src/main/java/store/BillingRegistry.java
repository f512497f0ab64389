package store;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import app.billing.ProductConfig;
import app.util.AppHolder;
import billing.BillingConnection;
import billing.BillingManager;
import billing.BillingTask;
import billing.ProductDetailsBillingTask;
import billing.SkuDetailsBillingTask;
import util.ProductRepository;

/**
 * The app's billing: its products, their states and listeners. init connects to the store; once
 * connected, details and purchases are queried, through ProductDetails when the client supports
 * them and SkuDetails otherwise. Purchase states are kept in the "billing_preference" store, so a
 * purchase counts from the start of the next run.
 */
public class BillingRegistry implements BillingManager.Callback {
    private static final BillingRegistry instance = new BillingRegistry();
    private final ProductRepository dispatcher = new ProductRepository();
    private final BillingManager manager = new BillingManager(dispatcher, this);
    private BillingConnection connection;
    private BillingTask task;

    public static BillingRegistry getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return connection != null;
    }

    public void init(ProductConfig config) {
        manager.addProducts(config.getProducts());
        connection = new BillingConnection(AppHolder.getInstance().getContext(), manager, this::onConnected);
        connection.startConnection();
    }

    private void onConnected() {
        boolean productDetails = connection.getClient().isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
        task = productDetails ? new ProductDetailsBillingTask(manager) : new SkuDetailsBillingTask(manager);
        queryProducts();
    }

    /** The ads-free state: some product is purchased. */
    public boolean isVip() {
        return manager.hasAnyPurchase();
    }

    public ProductRepository getDispatcher() {
        return dispatcher;
    }

    public BillingConnection getConnection() {
        return connection;
    }

    public ProductState getProduct(String productId) {
        return manager.getProductState(productId);
    }

    /** Asks the store again for details and purchases; before the first connection, connects. */
    public void queryProducts() {
        if (task == null) {
            if (connection != null) {
                connection.startConnection();
            }
            return;
        }
        task.queryProductDetails();
        task.refreshPurchases();
    }

    public void purchase(Activity activity, String productId) {
        if (task == null) {
            queryProducts();
            return;
        }
        task.launchPurchaseFlow(activity, null, productId, 0);
    }

    /** Called when the known details are older than four hours. */
    @Override
    public void run() {
        queryProducts();
    }
}
