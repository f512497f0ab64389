package com.android.billingclient.api;

/** Stands in for the Play billing client's connection listener. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
