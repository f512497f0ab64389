/*
 * Wraps a banner ad container and an optional content layout in one FrameLayout inflated from a
 * layout resource. At construction it picks the banner position id from the hosting activity's
 * class; for any other host it reads XML attributes instead, which may also keep the content
 * layout. The group registers itself as the container's size listener, so banner size changes
 * decide whether the content layout shows, while its own size changes go to an outside listener.
 * Visibility requests pass through only while the container reports banners enabled.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity; // mosaic is a tool of the photo editor in this version
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.activity.TemplateActivity;

import util.DensityUtils;

import app.ads.BannerSizeListener;

import res.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StyleableIds;

public class BannerAdsViewGroup extends FrameLayout implements BannerSizeListener {
    private final BannerAdsContainer bannerContainer;

    private final ViewGroup contentLayout;

    private BannerSizeListener sizeListener;

    public BannerAdsViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onBannerSizeChanged(int width, int height) {
        // Acts only once a minimum height above zero is set. The content layout then appears while
        // the banner has no height and is hidden as soon as the banner has one.
        if (getMinimumHeight() > 0) {
            contentLayout.setVisibility(height == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setSizeListener(BannerSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onBannerSizeChanged(w, h);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // While banners are disabled, every request, VISIBLE included, collapses the group to
        // GONE.
        if (bannerContainer.isBannerEnabled()) {
            super.setVisibility(visibility);
        } else {
            super.setVisibility(GONE);
        }
    }

    public BannerAdsViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LayoutIds.banner_ads_view_group, this);
        contentLayout = findViewById(ResourceIds.banner_content_layout);
        bannerContainer = findViewById(ResourceIds.banner_ads_container);
        bannerContainer.setBannerSizeListener(this);
        int minimumHeight = DensityUtils.dp2px(context, 0);
        // 设置banner
        String bannerPositionId;
        boolean showContentLayout = false;

        // Known editor activities get a fixed position id, a minimum height from dp2px of 0, and
        // the content layout removed. A host whose class simple name is MosaicActivity is matched
        // by that name.
        if (context instanceof PhotoEditorActivity) {
            bannerPositionId = "banner_photo_edit";
        } else if (context instanceof CollageActivity) {
            bannerPositionId = "banner_collage";
        } else if (context instanceof FreestyleActivity) {
            bannerPositionId = "banner_freestyle";
        } else if (context instanceof StitchActivity) {
            bannerPositionId = "banner_stitch";
        } else if (context instanceof MultiFitActivity) {
            bannerPositionId = "banner_multi_fit";
        } else if (context instanceof TemplateActivity) {
            bannerPositionId = "banner_template";
        } else if (context.getClass().getSimpleName().equals("MosaicActivity")) {
            bannerPositionId = "banner_mosaic";
        } else {
            // For other hosts, the XML attributes supply the position id and whether to keep the
            // content layout (default false). The minimum height already set on the view is kept.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.BannerAdsViewGroup);
            bannerPositionId = a.getString(StyleableIds.BannerAdsViewGroup_positionId);
            showContentLayout = a.getBoolean(StyleableIds.BannerAdsViewGroup_showContent, showContentLayout);
            a.recycle();
            minimumHeight = getMinimumHeight();
        }
        if (bannerPositionId != null) {
            bannerContainer.setPositionId(bannerPositionId);
        }
        if (!showContentLayout) {
            contentLayout.removeAllViews();
        }
        setMinimumHeight(minimumHeight);
        // Goes through the overridden setVisibility, so the group starts out GONE when banners are
        // disabled.
        setVisibility(View.VISIBLE);
    }
}
