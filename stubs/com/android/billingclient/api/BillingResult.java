package com.android.billingclient.api;

/** Stands in for the Play billing client's BillingResult: a response code and debug message. */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return responseCode == 0 ? "" : "Billing is not available (stand-in client)";
    }
}
