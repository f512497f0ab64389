/*
 * Keeps the ad unit id only, ignoring format, buffer size and request, unlike the SDK.
 */
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

/** Stands in for Google's Mobile Ads SDK preload configuration: an ad unit to keep buffered. */
public final class PreloadConfiguration {
    private final String adUnitId;

    private PreloadConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static final class Builder {
        private final String adUnitId;

        public Builder(String adUnitId, AdFormat format) {
            this.adUnitId = adUnitId;
        }

        public Builder setBufferSize(int size) {
            return this;
        }

        public Builder setAdRequest(AdRequest request) {
            return this;
        }

        public PreloadConfiguration build() {
            return new PreloadConfiguration(adUnitId);
        }
    }
}
