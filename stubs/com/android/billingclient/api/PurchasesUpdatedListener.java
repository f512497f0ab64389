package com.android.billingclient.api;

import java.util.List;

/** Stands in for the Play billing client's purchase-flow listener. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
