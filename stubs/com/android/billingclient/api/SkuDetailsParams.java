package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for the Play billing client's SKU-details query parameters. The stand-in client
 * offers no products, so nothing here is read back.
 */
public final class SkuDetailsParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
