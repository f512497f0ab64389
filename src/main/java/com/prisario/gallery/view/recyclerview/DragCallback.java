package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that reorders items by dragging, without swiping. Only positions the
 * filter accepts can be picked up or dropped onto; a move goes to the move listener or, without
 * one, to the adapter when it is an ItemTouchAdapter. Long-press dragging can be turned off, so
 * that drags start only through ItemTouchHelper.startDrag.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    private final DragFilter filter;
    private final MoveListener moveListener;
    private boolean dragEnabled = true;

    public DragCallback(DragFilter filter) {
        this.filter = filter;
        this.moveListener = null;
    }

    /** Every position may be dragged; moves go to the listener. */
    public DragCallback(MoveListener moveListener) {
        this.filter = null;
        this.moveListener = moveListener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    private boolean canDrag(int position) {
        return position != RecyclerView.NO_POSITION && (filter == null || filter.canDrag(position));
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!canDrag(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (!canDrag(from) || !canDrag(to)) {
            return false;
        }
        if (moveListener != null) {
            moveListener.onMove(from, to);
        } else if (recyclerView.getAdapter() instanceof ItemTouchAdapter) {
            ((ItemTouchAdapter) recyclerView.getAdapter()).onItemMove(from, to);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHolder) {
            ((ItemTouchHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHolder) {
            ((ItemTouchHolder) viewHolder).onItemClear();
        }
    }

    /** Whether the item at an adapter position may be dragged or dropped onto. */
    public interface DragFilter {
        boolean canDrag(int position);
    }

    public interface MoveListener {
        void onMove(int from, int to);
    }
}
