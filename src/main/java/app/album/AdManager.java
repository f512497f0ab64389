/*
 * Static entry points that route the app's ad work to AdService and AppWallManager. initAds
 * configures both services, the show methods request interstitial, native or app-open ads by
 * placement name, and shutdownAds releases both. Opening the app with a VIEW intent turns ads back
 * on, while showing the exit interstitial turns them off. adShown is the shared state: setAdShown
 * arms it and showResumeAd consumes it, so each arming allows at most one app-open ad.
 */
package app.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import app.nativead.NativeAdHelper;

import theme.ThemeManager;

import com.prisario.gallery.activity.ActivityFeedback;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;

import app.common.AppConfig;
import app.util.AppHolder;

import app.adrequest.AdRequestBuilder;

import app.interstitial.ExitInterstitialBuilder;
import app.interstitial.FeatureInterstitialBuilder;
import app.interstitial.InterstitialBuilder;

import app.appwall.AppWallConfigBuilder;
import app.appwall.AppWallManager;

import app.ids.DrawableIds;

import app.feedback.FeedbackDialog;
import app.feedback.FeedbackDialogBuilder;

import app.ads.AdConfigBuilder;
import app.ads.AdService;

public abstract class AdManager {

    /**
     * Set from outside through setAdShown and cleared on every showResumeAd call.
     */
    private static boolean adShown;

    public static void handleViewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only VIEW intents re-enable ads; other actions leave the current setting as it is.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (!AdService.getInstance().isAdsEnabled()) {
                AdService.getInstance().setAdsEnabled(true);
            }
        }
    }

    public static void showFeedbackDialog(BaseActivity activity) {
        FeedbackDialog.show(
                activity,
                new FeedbackDialogBuilder()
                        .setCancelable(true)
                        .setOnOptionSelected(option -> {
                            // Option 0 goes to AdController and option 1 opens the feedback
                            // screen; any other value does nothing.
                            if (option == 0) {
                                AdController.onFeedbackChoice();
                            } else if (option == 1) {
                                activity.startActivity(new android.content.Intent(activity, ActivityFeedback.class));
                            }
                        })
        );
    }

    public static void shutdownAds() {
        AdService.getInstance().release();
        AppWallManager.getInstance().release();
    }

    public static void showNativeAd(BaseActivity activity) {
        NativeAdHelper.loadAd(
                activity,
                new AdRequestBuilder()
                        .setRequestKey(ThemeManager.getInstance().getThemeConfig().getAdKey()),
                false,
                false,
                (success, ad) -> {
                }
        );
    }

    public static void attachAds(Context context) {
    }

    public static void initAds(Context context) {
        // Runs before the builders below read AdController.adContext.
        AdController.prepare();

        AppWallManager.getInstance().init(
                context,
                new AppWallConfigBuilder()
                        .setContext(AdController.adContext)
                        .setBackgroundRes(DrawableIds.drawableAdBanner)
                        .setVisible(false)
        );

        // The config is built here and passed through AdController.buildConfig before
        // AdService.init receives it.
        AdService.getInstance().init(
                context,
                AdController.buildConfig(
                        new AdConfigBuilder()
                                .setVersion(5)
                                .withNativeConfig(config -> config
                                        .setContext(AdController.adContext)
                                        .setNativeSlot(6, false)
                                        .setNativeSlot(2, true)
                                        .setNativeSlot(4, true))
                                .withActivityConfig(config -> config
                                        .setActivity(ActivityFeedback.class))
                                .withTimeoutConfig(config -> config.setTimeout(5000L))
                                .withPlacements(spec -> {
                                    spec.addPlacement("ADMOB_BANNER");
                                    spec.addPlacement("ADMOB_INTERSTITIAL_FEATURES");
                                    spec.addPlacement("ADMOB_NATIVE");
                                })
                )
        );

        // AdService debug mode follows AppConfig.debugMode and is switched on only after init.
        if (AppConfig.debugMode) {
            AdService.getInstance().enableDebug();
        }
    }

    public static void dispatchTouchToAds(Activity activity, MotionEvent event) {
        AdService.getInstance().dispatchTouch(activity, event);
    }

    public static void onContextReady(Context context) {
    }

    public static void setAdShown(boolean shown) {
        adShown = shown;
    }

    public static void showInterstitialMain(Activity activity, Runnable onFinish) {
        AdService.getInstance().showAd(
                "ADMOB_INTERSTITIAL_MAIN",
                new InterstitialBuilder(activity)
                        .setOnClosed(() -> {
                            // AdController is told the ad closed before the caller's onFinish
                            // continues.
                            AdController.onInterstitialClosed();
                            onFinish.run();
                        })
        );
    }

    public static void showInterstitialExit(Activity activity, Runnable onFinish) {
        AdService.getInstance().showAd(
                "ADMOB_INTERSTITIAL_EXIT",
                new ExitInterstitialBuilder(activity)
                        .setRequest(new AdRequestBuilder()
                                .setRequestKey(ThemeManager.getInstance().getThemeConfig().getAdKey()))
                        .setContext(AdController.adContext)
                        .setOnClosed(onFinish)
        );
        // Ads are disabled once showAd returns, not when the exit ad closes; handleViewIntent is
        // what enables them again.
        AdService.getInstance().setAdsEnabled(false);
    }

    public static void showInterstitialFeatures(Activity activity, Runnable onFinish) {
        AdService.getInstance().showAd(
                "ADMOB_INTERSTITIAL_FEATURES",
                new FeatureInterstitialBuilder(activity, "gallery")
                        .setDelay(20)
                        .setLimit(1)
                        .setOnClosed(onFinish)
        );
    }

    public static void showResumeAd(MainActivity activity) {
        // Example: after setAdShown(true), a call while the page is busy shows nothing yet still
        // clears the flag, so a later idle call also shows nothing.
        if (adShown && activity.isCurrentPageIdle()) {
            AdService.getInstance().showAppOpen(activity, null);
        }
        adShown = false;
    }
}
