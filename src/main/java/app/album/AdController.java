package app.album;

import android.content.Context;
import android.content.Intent;

import app.ads.AdConfigBuilder;
import app.common.BillingGate;
import app.util.AppHolder;
import app.util.PackageUtils;

/**
 * The app's ad state. Ads are on ({@link #enabled}) until billing reports a purchase; BillingGate
 * keeps the flag from the start of ads on.
 */
public abstract class AdController {
    public static boolean enabled = true;
    /** The context the ad and app-wall builders get; set by prepare. */
    public static Context adContext;

    /** Runs once per process before the ads start: reads the purchases, which decide enabled. */
    public static void prepare() {
        adContext = AppHolder.getInstance().getContext();
        BillingGate.initBilling();
    }

    public static AdConfigBuilder buildConfig(AdConfigBuilder builder) {
        return builder.setEnabled(enabled);
    }

    /** The start interstitial closed: the app is open, which counts for the billing prompt. */
    public static void onInterstitialClosed() {
        BillingGate.countAppOpen();
    }

    /** The user likes the app: opens its store page to rate it. */
    public static void onFeedbackChoice() {
        Context context = AppHolder.getInstance().getContext();
        Intent intent = PackageUtils.buildMarketIntent(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (PackageUtils.canResolve(context, intent)) {
            context.startActivity(intent);
        }
    }
}
