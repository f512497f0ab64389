package app.interstitial;

import android.app.Activity;

/**
 * Stands in for the ad library's feature interstitial request (shown on entering a feature, at
 * most limit times, delay seconds apart; see InterstitialBuilder).
 */
public class FeatureInterstitialBuilder extends InterstitialBuilder {
    public FeatureInterstitialBuilder(Activity activity, String group) {
        super(activity);
    }

    public FeatureInterstitialBuilder setDelay(int seconds) {
        return this;
    }

    public FeatureInterstitialBuilder setLimit(int count) {
        return this;
    }
}
