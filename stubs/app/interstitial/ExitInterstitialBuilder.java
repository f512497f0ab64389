package app.interstitial;

import android.app.Activity;
import android.content.Context;

import app.adrequest.AdRequestBuilder;

/** Stands in for the ad library's exit interstitial request (see InterstitialBuilder). */
public class ExitInterstitialBuilder extends InterstitialBuilder {
    public ExitInterstitialBuilder(Activity activity) {
        super(activity);
    }

    public ExitInterstitialBuilder setRequest(AdRequestBuilder request) {
        return this;
    }

    public ExitInterstitialBuilder setContext(Context context) {
        return this;
    }
}
