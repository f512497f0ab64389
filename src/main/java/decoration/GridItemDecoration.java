package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a bar's height (56dp) below the last row of a grid, so a bottom bar shown over the list
 * does not hide the last items.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int span = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        if (position != RecyclerView.NO_POSITION && count > 0 && position >= (count - 1) / span * span) {
            outRect.bottom = Math.round(56 * view.getResources().getDisplayMetrics().density);
        }
    }
}
