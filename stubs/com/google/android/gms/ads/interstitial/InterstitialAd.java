package com.google.android.gms.ads.interstitial;

import android.content.Context;

/** Stands in for Google's Mobile Ads SDK interstitial ad: the preload buffers never hold one. */
public abstract class InterstitialAd {
    public static boolean isAdAvailable(Context context, String adUnitId) {
        return false;
    }

    public static InterstitialAd pollAd(Context context, String adUnitId) {
        return null;
    }
}
