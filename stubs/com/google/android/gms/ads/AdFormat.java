package com.google.android.gms.ads;

/** Stands in for Google's Mobile Ads SDK ad formats. */
public enum AdFormat {
    BANNER, INTERSTITIAL, REWARDED, REWARDED_INTERSTITIAL, NATIVE, APP_OPEN_AD
}
