/*
 * Adds equal spacing around RecyclerView items, with vertical applied to top and bottom and
 * horizontal to left and right. Adjacent items are therefore separated by twice each value:
 * vertical 8 leaves 16 px between rows.
 */
package gallery.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView.Item之间的间距
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int bottom;
    private final int top;
    private final int left;
    private final int right;

    public ItemSpacingDecoration(int vertical, int horizontal) {
        bottom = vertical;
        top = vertical;
        left = horizontal;
        right = horizontal;
    }


    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // Position 0 and NO_POSITION (-1) both keep zero offsets.
        if (position > 0) { // skip 0
            outRect.top = top;
            outRect.left = left;
            outRect.right = right;
            outRect.bottom = bottom;
        }
    }
}
