package com.android.billingclient.api;

import java.util.List;

/** Stands in for the Play billing client's purchase-query listener. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
