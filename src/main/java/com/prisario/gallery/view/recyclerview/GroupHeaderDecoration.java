package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the title row of the section at the top of a grouped list pinned while its items scroll
 * under it; the next title pushes it up. The title view is made by the adapter itself (its holder
 * for the title's view type), so it looks like the row. On a page whose header (bottomView, inside
 * the header that a HeaderLayoutBehavior moves together with the content view headerView) may lie
 * over the top of the list, the pinned row sits below the part of bottomView that covers it.
 */
public class GroupHeaderDecoration extends RecyclerView.ItemDecoration {
    private final View bottomView;
    private final RecyclerView.Adapter adapter;
    private final SectionIndexProvider sections;
    private RecyclerView.ViewHolder holder;
    private int holderType;
    private int holderPosition = RecyclerView.NO_POSITION;

    public GroupHeaderDecoration(Context context, RecyclerView.Adapter adapter, SectionIndexProvider sections) {
        this(context, null, null, adapter, sections);
    }

    public GroupHeaderDecoration(Context context, View bottomView, View headerView, RecyclerView.Adapter adapter, SectionIndexProvider sections) {
        this.bottomView = bottomView;
        this.adapter = adapter;
        this.sections = sections;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                holderPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                holderPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                holderPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                holderPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                holderPosition = RecyclerView.NO_POSITION;
            }
        });
    }

    /** Height in px of the list's top that bottomView covers on screen. */
    private int coveredTop(RecyclerView parent) {
        if (bottomView == null || !bottomView.isShown()) {
            return 0;
        }
        int[] header = new int[2];
        int[] list = new int[2];
        bottomView.getLocationInWindow(header);
        parent.getLocationInWindow(list);
        return Math.max(0, Math.min(parent.getHeight(), header[1] + bottomView.getHeight() - list[1]));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int top = coveredTop(parent);
        View first = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > top && (first == null || child.getTop() < first.getTop())) {
                first = child;
            }
        }
        if (first == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
            return;
        }
        int title = position;
        while (title >= 0 && !sections.isTitleItem(title)) {
            title--;
        }
        // No title above the first row, or the title row itself is still in full view.
        if (title < 0 || (title == position && first.getTop() >= top)) {
            return;
        }
        View header = getHeaderView(parent, title);
        int height = header.getHeight();
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p > title && p != RecyclerView.NO_POSITION && sections.isTitleItem(p) && child.getTop() > top) {
                offset = Math.min(offset, child.getTop() - top - height);
            }
        }
        c.save();
        c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), parent.getHeight());
        c.translate(parent.getPaddingLeft(), top + offset);
        header.draw(c);
        c.restore();
    }

    private View getHeaderView(RecyclerView parent, int position) {
        int type = adapter.getItemViewType(position);
        if (holder == null || holderType != type) {
            holder = adapter.createViewHolder(parent, type);
            holderType = type;
            holderPosition = RecyclerView.NO_POSITION;
        }
        View view = holder.itemView;
        if (holderPosition != position) {
            adapter.onBindViewHolder(holder, position);
            holderPosition = position;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }
}
