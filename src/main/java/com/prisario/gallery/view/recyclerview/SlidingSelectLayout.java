package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.grid.ItemSizeProvider;

/**
 * Wraps a RecyclerView grid and selects by dragging across it. Every finger-down on an item
 * reports that item as the anchor (onSlideStart). In select mode, a mostly horizontal drag past
 * the touch slop, or any drag once select mode was switched on during the same touch (a long
 * press), becomes a slide: the list stops getting the touch, and each time the finger reaches
 * another item the listener gets onSlideSelect(previous item, new item) and onSlideTo(new item).
 * Near the list's top edge, or its bottom edge less the bottom offset, the list scrolls by itself.
 */
public class SlidingSelectLayout extends FrameLayout {

    /** Item sizes default to a grid cell's width (or the first child's height for lists). */
    public interface OnSlideSelectListener extends SelectionListener, ItemSizeProvider {
        @Override
        default int getItemSize(RecyclerView parent, int viewType) {
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                return parent.getWidth() / ((GridLayoutManager) lm).getSpanCount();
            }
            return parent.getChildCount() > 0 ? parent.getChildAt(0).getHeight() : parent.getHeight();
        }
    }

    private final int touchSlop;
    private OnSlideSelectListener listener;
    private RecyclerView recyclerView;
    private boolean selectEnabled = true;
    private boolean selectMode;
    private int bottomOffset;
    private boolean touching;
    private boolean modeStartedInTouch;
    private boolean sliding;
    private float downX, downY, lastX, lastY;
    private int downPosition = RecyclerView.NO_POSITION;
    private int lastPosition = RecyclerView.NO_POSITION;
    private int scrollStep;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (sliding && scrollStep != 0 && recyclerView != null) {
                recyclerView.scrollBy(0, scrollStep);
                moveTo(lastX, lastY);
                postOnAnimation(this);
            }
        }
    };

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideSelectListener(OnSlideSelectListener listener) {
        this.listener = listener;
    }

    /** Turns drag selection on or off altogether (on by default). */
    public void setSelectEnabled(boolean enabled) {
        selectEnabled = enabled;
        if (!enabled) {
            finishSlide();
        }
    }

    /** Slides happen only in select mode; switching it on mid-touch lets that touch slide at once. */
    public void setSelectMode(boolean mode) {
        if (mode && !selectMode && touching) {
            modeStartedInTouch = true;
        }
        selectMode = mode;
        if (!mode) {
            finishSlide();
        }
    }

    /** Height in px at the bottom (e.g. a bar over the list) kept out of the auto-scroll edge. */
    public void setBottomOffset(int offset) {
        bottomOffset = offset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                modeStartedInTouch = false;
                sliding = false;
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                recyclerView = findRecyclerView(this);
                downPosition = canSelect() ? positionAt(downX, downY) : RecyclerView.NO_POSITION;
                lastPosition = downPosition;
                if (downPosition != RecyclerView.NO_POSITION) {
                    listener.onSlideStart(downPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && selectMode && downPosition != RecyclerView.NO_POSITION && canSelect()) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if ((modeStartedInTouch && Math.max(dx, dy) > touchSlop) || (dx > touchSlop && dx > dy)) {
                        sliding = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveTo(ev.getX(), ev.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                finishSlide();
                break;
            default:
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            boolean was = sliding;
            finishSlide();
            return was;
        }
        if (!sliding) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            moveTo(ev.getX(), ev.getY());
        }
        return true;
    }

    private boolean canSelect() {
        return selectEnabled && listener != null && recyclerView != null && recyclerView.getAdapter() != null
                && (!(recyclerView instanceof GalleryRecyclerView) || ((GalleryRecyclerView) recyclerView).isSelectionEnabled());
    }

    private void moveTo(float x, float y) {
        lastX = x;
        lastY = y;
        int position = positionAt(x, y);
        if (position != RecyclerView.NO_POSITION && position != lastPosition) {
            listener.onSlideSelect(lastPosition, position);
            listener.onSlideTo(position);
            lastPosition = position;
        }
        updateAutoScroll(y);
    }

    /** Scrolls faster the deeper the finger is in an edge band one item high. */
    private void updateAutoScroll(float y) {
        int[] offset = recyclerOffset();
        float top = offset[1];
        float bottom = offset[1] + recyclerView.getHeight() - bottomOffset;
        int item = lastPosition == RecyclerView.NO_POSITION ? 0
                : listener.getItemSize(recyclerView, recyclerView.getAdapter().getItemViewType(lastPosition));
        float edge = Math.max(1, Math.min(item, (bottom - top) / 4));
        int oldStep = scrollStep;
        float maxStep = Math.max(4, edge / 6);
        if (y < top + edge) {
            scrollStep = -(int) Math.ceil(maxStep * Math.min(1f, (top + edge - y) / edge));
        } else if (y > bottom - edge) {
            scrollStep = (int) Math.ceil(maxStep * Math.min(1f, (y - bottom + edge) / edge));
        } else {
            scrollStep = 0;
        }
        if (oldStep == 0 && scrollStep != 0) {
            removeCallbacks(autoScroll);
            postOnAnimation(autoScroll);
        }
    }

    private void finishSlide() {
        removeCallbacks(autoScroll);
        scrollStep = 0;
        if (sliding) {
            sliding = false;
            if (listener != null) {
                listener.onSlideEnd();
            }
        }
    }

    private int positionAt(float x, float y) {
        int[] offset = recyclerOffset();
        View child = recyclerView.findChildViewUnder(x - offset[0], y - offset[1]);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /** The list's top-left corner in this layout's coordinates. */
    private int[] recyclerOffset() {
        int[] self = new int[2];
        int[] list = new int[2];
        getLocationInWindow(self);
        recyclerView.getLocationInWindow(list);
        return new int[]{list[0] - self[0], list[1] - self[1]};
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
