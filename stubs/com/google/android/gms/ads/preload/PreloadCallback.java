package com.google.android.gms.ads.preload;

/** Stands in for Google's Mobile Ads SDK preload callback. */
public interface PreloadCallback {
    void onAdsAvailable(PreloadConfiguration configuration);

    void onAdsExhausted(PreloadConfiguration configuration);
}
