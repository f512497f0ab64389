package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ads.AdService;
import app.ads.BannerSizeListener;

/**
 * Stands in for the ad library's banner view. Banners are on while the app's ads are on
 * (AdService); a banner request for the position id reports no fill, so the container stays empty
 * and tells its listener the banner is 0 high.
 */
public class BannerAdsContainer extends FrameLayout {
    private String positionId;
    private BannerSizeListener listener;

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isBannerEnabled() {
        return AdService.getInstance().isAdsEnabled();
    }

    /** Requests the banner of this placement; with no fill it reports height 0. */
    public void setPositionId(String positionId) {
        this.positionId = positionId;
        if (listener != null) {
            post(() -> listener.onBannerSizeChanged(getWidth(), 0));
        }
    }

    /** The placement last requested. */
    public String getPositionId() {
        return positionId;
    }

    public void setBannerSizeListener(BannerSizeListener listener) {
        this.listener = listener;
    }
}
