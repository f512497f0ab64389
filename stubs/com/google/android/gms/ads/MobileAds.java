package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;

import java.util.List;

/** Stands in for Google's Mobile Ads SDK entry point. It reaches no ad server. */
public final class MobileAds {
    private MobileAds() {
    }

    /** Every preload buffer stays empty: each configuration is reported exhausted (no fill). */
    public static void startPreload(Context context, List<PreloadConfiguration> configurations, PreloadCallback callback) {
        for (PreloadConfiguration configuration : configurations) {
            callback.onAdsExhausted(configuration);
        }
    }
}
