package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import scroll.ScrollLabelProvider;

/**
 * RecyclerView that shows either itself or an empty view, depending on the adapter's item count.
 * It also gives layout animations grid positions, and draws a fast-scroll thumb on its right edge
 * (shown while scrolling, draggable) whose track runs from below the visible header height to
 * above the bottom offset. While dragging, a bubble shows the adapter's scroll label.
 */
public class GalleryRecyclerView extends RecyclerView {

    private static final long THUMB_SHOW_MS = 1500;

    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };
    private View emptyView;
    private boolean emptyViewEnabled = true;
    private boolean selectionEnabled = true;
    private boolean scrollEnabled = true;
    private boolean fastScrollEnabled = true;
    private int bottomOffset;
    private int headerVisibleHeight;
    private boolean headerCollapsed;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final float density;
    private boolean dragging;
    private long lastScrollTime;

    public GalleryRecyclerView(final Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0 && fastScrollEnabled) {
                    lastScrollTime = SystemClock.uptimeMillis();
                    postInvalidateDelayed(THUMB_SHOW_MS);
                }
            }
        });
    }

    /**
     * This does nothing until both an empty view and an adapter are set and the empty view is
     * enabled. After that, exactly one of the two is visible.
     */
    final void updateEmptyView() {
        if (emptyViewEnabled && emptyView != null && getAdapter() != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
            setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(final RecyclerView.Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes update the empty view.
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyView();
    }

    @Override
    protected void attachLayoutAnimationParameters(final View child, final ViewGroup.LayoutParams params, final int index, final int count) {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (getAdapter() != null && layoutManager instanceof GridLayoutManager) {
            final GridLayoutAnimationController.AnimationParameters animationParameters = new GridLayoutAnimationController.AnimationParameters();
            final int columns = ((GridLayoutManager) layoutManager).getSpanCount();

            animationParameters.count = count;
            animationParameters.index = index;
            animationParameters.columnsCount = columns;
            // Rounded up, so a partial row is counted. For example, 10 children in
            // 3 columns gives 4 rows.
            animationParameters.rowsCount = (count + columns - 1) / columns;

            // grid position is counted back from the last child
            final int invertedIndex = count - 1 - index;
            animationParameters.column = columns - 1 - (invertedIndex % columns);
            animationParameters.row = animationParameters.rowsCount - 1 - invertedIndex / columns;

            if (params.layoutAnimationParameters == null || !params.layoutAnimationParameters.equals(animationParameters))
                params.layoutAnimationParameters = animationParameters;
        }
        super.attachLayoutAnimationParameters(child, params, index, count);
    }

    /**
     * If an adapter is already set, the visibility is applied at once. Setting a view turns the
     * empty view on again after setEmptyViewEnabled(false).
     */
    public final void setEmptyView(final View emptyView) {
        this.emptyView = emptyView;
        this.emptyViewEnabled = true;
        updateEmptyView();
    }

    /** While disabled, neither this view's nor the empty view's visibility is changed. */
    public void setEmptyViewEnabled(boolean enabled) {
        emptyViewEnabled = enabled;
        updateEmptyView();
    }

    /** Whether a parent SlidingSelectLayout may start a drag selection over this list. */
    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /** A list that can't scroll leaves its touches and vertical scrolling to its parent. */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setItemAnimationEnabled(boolean enabled) {
        setItemAnimator(enabled ? new DefaultItemAnimator() : null);
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        dragging = dragging && enabled;
        invalidate();
    }

    /** Height in px, at the bottom, that the fast-scroll track keeps clear of. */
    public void setBottomOffset(int offset) {
        bottomOffset = offset;
        invalidate();
    }

    /** Height in px of the header still covering the list's top; the track starts below it. */
    public void setHeaderVisibleHeight(int height) {
        headerVisibleHeight = height;
        invalidate();
    }

    /** A collapsed header leaves the whole top to the track, whatever its visible height. */
    public void setHeaderCollapsed(boolean collapsed) {
        headerCollapsed = collapsed;
        invalidate();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scrollEnabled && super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!scrollEnabled) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && thumbVisible()) {
            computeThumb();
            float slop = 16 * density;
            if (e.getX() >= getWidth() - 32 * density && e.getY() >= thumb.top - slop && e.getY() <= thumb.bottom + slop) {
                dragging = true;
                stopScroll();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!scrollEnabled) {
            return false;
        }
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
            scrollToFraction((e.getY() - trackTop()) / Math.max(1, trackBottom() - trackTop()));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            lastScrollTime = SystemClock.uptimeMillis();
            postInvalidateDelayed(THUMB_SHOW_MS);
        }
        invalidate();
        return true;
    }

    private void scrollToFraction(float fraction) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        fraction = Math.max(0f, Math.min(1f, fraction));
        int position = Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount()));
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    private int trackTop() {
        return headerCollapsed ? 0 : headerVisibleHeight;
    }

    private int trackBottom() {
        return getHeight() - bottomOffset;
    }

    private boolean thumbVisible() {
        return fastScrollEnabled && getAdapter() != null
                && computeVerticalScrollRange() > computeVerticalScrollExtent()
                && (dragging || SystemClock.uptimeMillis() - lastScrollTime < THUMB_SHOW_MS);
    }

    private void computeThumb() {
        float thumbHeight = 48 * density;
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        float fraction = range <= 0 ? 0 : Math.min(1f, computeVerticalScrollOffset() / (float) range);
        float top = trackTop() + (trackBottom() - trackTop() - thumbHeight) * fraction;
        float width = (dragging ? 8 : 5) * density;
        thumb.set(getWidth() - width - 2 * density, top, getWidth() - 2 * density, top + thumbHeight);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        if (!thumbVisible()) {
            return;
        }
        computeThumb();
        paint.setColor(dragging ? 0xCC4A90E2 : 0x88888888);
        c.drawRoundRect(thumb, thumb.width() / 2, thumb.width() / 2, paint);
        String label = dragging ? currentLabel() : null;
        if (!TextUtils.isEmpty(label)) {
            float pad = 8 * density;
            float w = paint.measureText(label) + pad * 2;
            float h = paint.getTextSize() + pad * 2;
            float top = Math.max(trackTop(), thumb.centerY() - h / 2);
            RectF bubble = new RectF(thumb.left - 12 * density - w, top, thumb.left - 12 * density, top + h);
            paint.setColor(0xCC333333);
            c.drawRoundRect(bubble, h / 2, h / 2, paint);
            paint.setColor(Color.WHITE);
            c.drawText(label, bubble.left + pad, bubble.bottom - pad - paint.descent(), paint);
        }
    }

    /** The label of the first visible item, or of the title above it when the adapter has titles. */
    private String currentLabel() {
        if (!(getAdapter() instanceof ScrollLabelProvider) || getChildCount() == 0) {
            return null;
        }
        int position = getChildAdapterPosition(getChildAt(0));
        if (position == NO_POSITION) {
            return null;
        }
        if (getAdapter() instanceof SectionIndexProvider) {
            SectionIndexProvider sections = (SectionIndexProvider) getAdapter();
            int title = position;
            while (title > 0 && !sections.isTitleItem(title)) {
                title--;
            }
            if (sections.isTitleItem(title)) {
                position = title;
            }
        }
        return ((ScrollLabelProvider) getAdapter()).getScrollLabel(position);
    }
}
