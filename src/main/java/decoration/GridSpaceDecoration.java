package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps for linear lists and grids, of either orientation. Neighbouring items along x are
 * horizontalSpace apart and along y verticalSpace apart. With includeEdge, the first and last
 * line of items get edge px before/after them along the scrolling direction; with crossEdge, the
 * outer sides across it get a whole gap too (otherwise none in grids, half a gap in lists).
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int edge;
    private final boolean includeEdge;
    private final boolean crossEdge;
    private final int horizontalSpace;
    private final int verticalSpace;

    public GridSpaceDecoration(int edge, boolean includeEdge, boolean crossEdge, int horizontalSpace, int verticalSpace) {
        this.edge = edge;
        this.includeEdge = includeEdge;
        this.crossEdge = crossEdge;
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    public GridSpaceDecoration(int space, boolean includeEdge, boolean crossEdge) {
        this(space, includeEdge, crossEdge, space, space);
    }

    /** A grid with edge px at its scrolling ends and space px between items. */
    public GridSpaceDecoration(int edge, int space) {
        this(edge, true, false, space, space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        boolean horizontal = lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
        int spanCount = 1, spanIndex = 0, spanSize = 1, line = position, lastLine = adapter.getItemCount() - 1;
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            line = lookup.getSpanGroupIndex(position, spanCount);
            lastLine = lookup.getSpanGroupIndex(adapter.getItemCount() - 1, spanCount);
        }
        int mainSpace = horizontal ? horizontalSpace : verticalSpace;
        int crossSpace = horizontal ? verticalSpace : horizontalSpace;
        // along the scrolling direction: half a gap each side, edge at the two ends
        int before = line == 0 ? (includeEdge ? edge : 0) : mainSpace / 2;
        int after = line == lastLine ? (includeEdge ? edge : 0) : mainSpace - mainSpace / 2;
        // across it: the gap split so that every cell of a line keeps the same size
        int crossBefore, crossAfter;
        if (crossEdge) {
            crossBefore = crossSpace - spanIndex * crossSpace / spanCount;
            crossAfter = (spanIndex + spanSize) * crossSpace / spanCount;
        } else if (spanCount == 1) {
            crossBefore = crossSpace / 2;
            crossAfter = crossSpace - crossSpace / 2;
        } else {
            crossBefore = spanIndex * crossSpace / spanCount;
            crossAfter = crossSpace - (spanIndex + spanSize) * crossSpace / spanCount;
        }
        if (horizontal) {
            outRect.set(before, crossBefore, after, crossAfter);
        } else {
            outRect.set(crossBefore, before, crossAfter, after);
        }
    }
}
