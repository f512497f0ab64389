package ui;

import android.app.Activity;

import strings.ErrorMessages;
import util.ToastUtils;

/** What the billing screens tell the user. */
public final class BillingUi {
    private BillingUi() {
    }

    /** The store has no details for sku, so it cannot be bought now. */
    public static void showUnavailable(Activity activity, String sku) {
        ToastUtils.show(activity, ErrorMessages.billingUnavailable);
    }
}
