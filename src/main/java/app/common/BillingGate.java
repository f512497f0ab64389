/*
 * Decides when the billing prompt may appear and connects purchase events to shutting down ads.
 * countAppOpen must run before shouldShowBilling, because the static open counter starts at zero
 * and any value of two or less blocks the prompt. initBilling registers the products once and
 * attaches a listener. That listener turns ads off on a purchase and broadcasts a
 * BillingChangeEvent. All counters and the last show time persist in BillingPreference.
 */
package app.common;

import app.album.AdController;
import app.album.AdManager;

import store.BillingRegistry;
import app.billing.ProductConfig;
import billing.ProductListener;

import app.event.MainThreadEventBus;

import app.billing.BillingChangeEvent;

import java.util.HashMap;
import java.util.Map;

public abstract class BillingGate {

    private static int appOpenCount;

    /**
     * Ads shut down only on a purchased transaction while they are still enabled, but the change
     * event is posted on every callback.
     */
    private static final ProductListener billingListener = (key, transactions) -> {
        if (AdController.enabled && transactions.isPurchased()) {
            AdController.enabled = false;
            AdManager.shutdownAds();
        }
        MainThreadEventBus.getInstance().post(new BillingChangeEvent());
    };

    public static boolean shouldShowBilling() {
        if (!AdController.enabled) return false;
        if (appOpenCount <= 2) return false;

        int dailyCount = BillingPreference.getInstance().getInt("billing_open_count", 0);
        // The stored show count is checked before the time rule, so two recorded shows block the
        // prompt no matter how much time has passed.
        if (dailyCount >= 2) return false;

        long now = System.currentTimeMillis();
        long lastShowTime = BillingPreference.getInstance().getLong("billing_last_show_time", 0L);

        if (now - lastShowTime < 24 * 60 * 60 * 1000) return false;

        int lastShowCount = BillingPreference.getInstance().getInt("billing_last_app_open_count", 0);
        // At least two opens must separate shows. If the prompt was last shown at open 4, open 5
        // is blocked and open 6 passes; the three values are then written together.
        if (appOpenCount - lastShowCount <= 1) return false;

        Map<String, Object> map = new HashMap<>();
        map.put("billing_open_count", dailyCount + 1);
        map.put("billing_last_show_time", now);
        map.put("billing_last_app_open_count", appOpenCount);
        BillingPreference.getInstance().putAll(map);
        return true;
    }

    public static void initBilling() {
        if (!BillingRegistry.getInstance().isInitialized()) {
            BillingRegistry.getInstance().init(
                    ProductConfig.create()
                            .add("subs", "gallerydesk_subs_month")
                            .add("inapp", "gallerydesk_lifetime_vip")
            );
            AdController.enabled = !BillingRegistry.getInstance().isVip();
            BillingRegistry.getInstance().getDispatcher().addListener(billingListener);
        }
    }

    public static void countAppOpen() {
        appOpenCount = BillingPreference.getInstance().getInt("billing_app_open_count", 0) + 1;
        BillingPreference.getInstance().putInt("billing_app_open_count", appOpenCount);
    }
}
