package com.prisario.appwall.util;

import android.content.Context;

import java.text.NumberFormat;

import app.ids.StringRes;

/** A gift's price as shown: "Free" for a free app, else the amount in the local currency. */
public final class PriceFormatter {
    private PriceFormatter() {
    }

    public static String format(Context context, float price) {
        return price <= 0 ? context.getString(StringRes.giftPriceFree) : NumberFormat.getCurrencyInstance().format(price);
    }
}
