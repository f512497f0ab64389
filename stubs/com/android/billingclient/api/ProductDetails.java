/*
 * Every getter here is abstract, so this stub carries no product data. In the Play billing
 * library, ProductDetails is a final class filled from the store's answer.
 */
package com.android.billingclient.api;

import java.util.List;

/** Stands in for the Play billing client's ProductDetails; the stand-in client offers none. */
public abstract class ProductDetails {
    public abstract String getProductId();

    public abstract String getName();

    public abstract String getDescription();

    public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();

    public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    public abstract static class SubscriptionOfferDetails {
        public abstract String getOfferId();

        public abstract String getOfferToken();

        public abstract PricingPhases getPricingPhases();
    }

    public abstract static class PricingPhases {
        public abstract List<PricingPhase> getPricingPhaseList();
    }

    public abstract static class PricingPhase {
        public abstract String getBillingPeriod();

        public abstract String getFormattedPrice();

        public abstract long getPriceAmountMicros();

        public abstract String getPriceCurrencyCode();

        public abstract int getRecurrenceMode();
    }

    public abstract static class OneTimePurchaseOfferDetails {
        public abstract String getFormattedPrice();

        public abstract long getPriceAmountMicros();

        public abstract String getPriceCurrencyCode();
    }
}
