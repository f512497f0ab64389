/*
 * Declares the billing operations: loading product details, refreshing purchases and launching a
 * purchase flow from an activity.
 */
package billing;

import android.app.Activity;

import java.util.List;

public interface BillingApi {

    void queryProductDetails();


    void handleSkuDetails(List<String> inappSkus);


    void refreshPurchases();


    void launchPurchaseFlow(Activity activity, String oldSku, String sku, int type);
}
