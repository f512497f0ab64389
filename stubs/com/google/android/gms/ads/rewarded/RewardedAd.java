package com.google.android.gms.ads.rewarded;

import android.content.Context;

/** Stands in for Google's Mobile Ads SDK rewarded ad: the preload buffers never hold one. */
public abstract class RewardedAd {
    public static boolean isAdAvailable(Context context, String adUnitId) {
        return false;
    }

    public static RewardedAd pollAd(Context context, String adUnitId) {
        return null;
    }
}
