/*
 * A touch-down on the first child's rows is taken from the children, and the bottom padding then
 * follows the finger. The value is written to PlayerSettings only when the finger lifts.
 */
package com.prisario.gallery.module.video.subtitle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prisario.gallery.entity.ImageEntity;

import app.player.PlayerSettings;

/**
 * Holds the subtitle at the bottom of the video, bottomMargin px above the edge. While enabled,
 * dragging it up or down moves it; the new height is kept in PlayerSettings.
 */
public class SubtitleDragLayout extends FrameLayout {
    private ImageEntity image;
    private int bottomMargin;
    private float downY;
    private int downMargin;

    public SubtitleDragLayout(Context context) {
        super(context);
    }

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The video whose subtitle is shown. */
    public void bindImage(ImageEntity image) {
        this.image = image;
    }

    public ImageEntity getImage() {
        return image;
    }

    public void setBottomMargin(int margin) {
        // Negative values clamp to 0, so a drag below the edge stops there; the margin takes
        // effect as bottom padding.
        bottomMargin = Math.max(0, margin);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomMargin);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down inside the first child's vertical span is claimed, and only y is checked, so
        // touches elsewhere still reach the children.
        return isEnabled() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getChildCount() > 0
                && ev.getY() >= getChildAt(0).getTop() && ev.getY() <= getChildAt(0).getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start point and the start margin anchor the drag, so each move is measured
                // from the first touch rather than from the previous event.
                downY = ev.getRawY();
                downMargin = bottomMargin;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Up is a smaller y: with a start margin of 40 and a finger going from 900 to 850,
                // 40 - (850 - 900) gives 90, so the subtitle rises 50 px.
                setBottomMargin((int) (downMargin - (ev.getRawY() - downY)));
                return true;
            case MotionEvent.ACTION_UP:
                // The margin is saved once per drag, on lift, not on each move.
                PlayerSettings.getInstance().setSubtitleBottomMargin(bottomMargin);
                return true;
            default:
                return false;
        }
    }
}
