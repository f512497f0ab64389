package com.google.android.gms.ads.appopen;

import android.content.Context;

/** Stands in for Google's Mobile Ads SDK app-open ad: the preload buffers never hold one. */
public abstract class AppOpenAd {
    public static boolean isAdAvailable(Context context, String adUnitId) {
        return false;
    }

    public static AppOpenAd pollAd(Context context, String adUnitId) {
        return null;
    }
}
