package com.android.billingclient.api;

import java.util.List;

/** Stands in for the Play billing client's SKU-details listener. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
