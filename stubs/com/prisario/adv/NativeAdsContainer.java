package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ads.BannerSizeListener;

/**
 * Stands in for the ad library's native ad view (a native ad placed in a dialog). It loads no ad:
 * the request reports no fill, so it stays empty and tells its listener the ad is 0 high.
 */
public class NativeAdsContainer extends FrameLayout {
    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAdSizeChangedListener(BannerSizeListener listener) {
        if (listener != null) {
            post(() -> listener.onBannerSizeChanged(getWidth(), 0));
        }
    }
}
