package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import app.interstitial.InterstitialBuilder;

/**
 * Stands in for the ad library's service (interstitial, app-open and native placements on Google's
 * ads SDK). It reaches no ad server and never shows an ad: every placement reports no fill, so a
 * show request runs its close callback at once. It keeps only the on/off switch the app sets.
 */
public class AdService {
    private static final AdService instance = new AdService();
    private boolean adsEnabled = true;

    public static AdService getInstance() {
        return instance;
    }

    public void init(Context context, AdConfigBuilder config) {
        adsEnabled = config.isEnabled();
    }

    /** Nothing is loaded, so nothing is freed. */
    public void release() {
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    /** The stand-in has no test-device mode to switch on. */
    public void enableDebug() {
    }

    /** No ad view is showing, so no touch is forwarded. */
    public void dispatchTouch(Activity activity, MotionEvent event) {
    }

    public void showAd(String placement, InterstitialBuilder builder) {
        builder.onNoFill();
    }

    public void showAppOpen(Activity activity, Runnable onClosed) {
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
