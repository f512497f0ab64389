/*
 * Fills both edge views of the base class with the same header layout and keeps each one's count
 * TextView, so setSizeText can show identical photo and video counts at the top and the bottom.
 */
package com.prisario.gallery.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.gallery.module.util.StringUtil;

import media.album.photo.gallery.R;

public class ExpainLayout extends ExpainBaseView {

    /**
     * Set from createTopView during the superclass constructor; a field initializer here would run
     * afterwards and overwrite it.
     */
    private TextView topSizeText;
    private TextView bottomSizeText;

    public ExpainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createBottomView() {
        View header = FrameLayout.inflate(getContext(), R.layout.layout_photo_expain_header, null);
        bottomSizeText = header.findViewById(R.id.header_size);
        return header;
    }

    @Override
    protected View createTopView() {
        View header = FrameLayout.inflate(getContext(), R.layout.layout_photo_expain_header, null);
        topSizeText = header.findViewById(R.id.header_size);
        return header;
    }

    /**
     * bottomSizeText is assigned in onFinishInflate, so this method needs inflation to be
     * complete.
     */
    public void setSizeText(int photoCount, int videoCount) {
        // Each count picks singular or plural on its own, and only counts above 1 are plural: 3
        // photos and 1 video pick photos_video_size, while 0 photos and 5 videos pick
        // photo_videos_size.
        topSizeText.setText(photoCount > 1 ? videoCount > 1 ? getContext().getString(R.string.photos_videos_size, StringUtil.formatNumber(photoCount), StringUtil.formatNumber(videoCount)) : getContext().getString(R.string.photos_video_size, StringUtil.formatNumber(photoCount), StringUtil.formatNumber(videoCount))
                : videoCount > 1 ? getContext().getString(R.string.photo_videos_size, StringUtil.formatNumber(photoCount), StringUtil.formatNumber(videoCount)) : getContext().getString(R.string.photo_video_size, StringUtil.formatNumber(photoCount), StringUtil.formatNumber(videoCount)));
        bottomSizeText.setText(topSizeText.getText());
    }
}
