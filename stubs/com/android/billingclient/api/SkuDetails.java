package com.android.billingclient.api;

/** Stands in for the Play billing client's SkuDetails; the stand-in client offers none. */
public abstract class SkuDetails {
    public abstract String getSku();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract long getPriceAmountMicros();

    public abstract String getPrice();

    public abstract String getOriginalPrice();

    public abstract long getOriginalPriceAmountMicros();

    public abstract String getSubscriptionPeriod();

    public abstract String getPriceCurrencyCode();

    public abstract String getFreeTrialPeriod();
}
