package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stands in for the Play billing client's Purchase; made only for a test's own purchases. */
public final class Purchase {
    private final String productId;
    private final String token;

    Purchase(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return token;
    }

    /** 1 is PURCHASED. */
    public int getPurchaseState() {
        return 1;
    }
}
