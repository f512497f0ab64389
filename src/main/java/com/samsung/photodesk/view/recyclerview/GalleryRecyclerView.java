package com.samsung.photodesk.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

/**
 * RecyclerView that shows either itself or an empty view, depending on the adapter's item count.
 * It also gives layout animations grid positions.
 */
public class GalleryRecyclerView extends RecyclerView {

    private final RecyclerView.AdapterDataObserver adapterObserver;
    private View emptyView;

    public GalleryRecyclerView(final Context context) {
        super(context);
        adapterObserver = new EmptyViewObserver(this);
    }

    public GalleryRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        adapterObserver = new EmptyViewObserver(this);
    }

    public GalleryRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        adapterObserver = new EmptyViewObserver(this);
    }

    /**
     * This does nothing until both an empty view and an adapter are set. After that, exactly one
     * of the two is visible.
     */
    final void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
            setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }

    @Override
    public final void setAdapter(final RecyclerView.Adapter adapter) {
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
    public final void setLayoutManager(final RecyclerView.LayoutManager layout) {
        // A null layout manager fails this check too, so only a GridLayoutManager is ever
        // accepted.
        if (!(layout instanceof GridLayoutManager)) {
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }
        super.setLayoutManager(layout);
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
            // Integer division, so a partial last row is not counted. For example, 10 children in
            // 3 columns gives 3 rows.
            animationParameters.rowsCount = count / columns;

            // grid position is counted back from the last child
            final int invertedIndex = count - 1 - index;
            // Example with 9 children and 3 columns: index 0 gives invertedIndex 8, column 0 and
            // row 0; index 8 gives column 2 and row 2.
            animationParameters.column = columns - 1 - (invertedIndex % columns);
            animationParameters.row = animationParameters.rowsCount - 1 - invertedIndex / columns;

            if (params.layoutAnimationParameters == null || !params.layoutAnimationParameters.equals(animationParameters))
                params.layoutAnimationParameters = animationParameters;
        }
        super.attachLayoutAnimationParameters(child, params, index, count);
    }

    /**
     * If an adapter is already set, the visibility is applied at once.
     */
    public final void setEmptyView(final View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

}
