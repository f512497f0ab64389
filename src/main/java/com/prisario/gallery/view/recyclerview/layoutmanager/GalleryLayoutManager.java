/*
 * Holds its RecyclerView only while attached, which lets scrollToItem start a centring smooth
 * scroll and do nothing once detached. A finger drag marks the scroll as the user's. At the
 * following idle state, the child whose decorated midpoint lies closest to the layout's midpoint
 * is centred and passed to the listener.
 */
package com.prisario.gallery.view.recyclerview.layoutmanager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout for a thumbnail strip with a current item in the middle: scrollToItem glides an
 * item to the centre, and when a scroll started by the user comes to rest, the item nearest the
 * centre is centred and reported to the OnItemSelectedListener.
 */
public class GalleryLayoutManager extends LinearLayoutManager {
    private RecyclerView recyclerView;
    private OnItemSelectedListener listener;
    /**
     * Set by a drag and cleared at the next idle, so the idle after scrollToItem's own smooth
     * scroll, which never drags, does not select again.
     */
    private boolean userScroll;

    public GalleryLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    /** Scrolls so that the item at position ends up in the centre. */
    public void scrollToItem(int position) {
        // With an empty adapter, every position is out of range and nothing happens.
        if (recyclerView == null || position < 0 || position >= getItemCount()) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Shift that puts the view's midpoint on the box's midpoint, whatever the snap
                // preference; e.g. box 0..1000, view 100..300 gives 500 - 200 = 300.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, which is 50 ms per inch; at 480 dpi that is 50 / 480 ≈
                // 0.104 ms per pixel.
                return 50f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            userScroll = true;
        } else if (state == RecyclerView.SCROLL_STATE_IDLE && userScroll) {
            userScroll = false;
            // A fling also ends here, because its settling phase leaves userScroll set until idle.
            int position = findCenterPosition();
            if (position != RecyclerView.NO_POSITION) {
                scrollToItem(position);
                if (listener != null) {
                    listener.onItemSelected(recyclerView, position);
                }
            }
        }
    }

    private int findCenterPosition() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        int center = horizontal ? getWidth() / 2 : getHeight() / 2;
        int best = RecyclerView.NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        // Only a strictly smaller distance replaces best, so ties keep the earlier child; with no
        // children, NO_POSITION is returned.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Uses decorated bounds, so item decoration insets count toward where the child's
            // midpoint lies.
            int childCenter = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
            int distance = Math.abs(childCenter - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getPosition(child);
            }
        }
        return best;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, int position);
    }
}
