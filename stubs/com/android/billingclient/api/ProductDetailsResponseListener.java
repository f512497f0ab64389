package com.android.billingclient.api;

import java.util.List;

/** Stands in for the Play billing client's product-details listener. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
}
