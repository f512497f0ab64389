/*
 * Shows up to four album covers as a square 2x2 grid of image cells with a small gap and rounded
 * corners. The constructor adds the four cells once. setCovers loads an image into each cell that
 * has an album and clears the rest. onMeasure and onLayout make the view a square from its width
 * and place the cells in row order.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import loader.ImageLoader;
import app.widget.RoundCornerHelper;

/**
 * The cover of an album group: the covers of its first four albums in a 2x2 grid, with rounded
 * corners; a cell without an album stays empty. It bounces when tapped.
 */
public class GroupCoverView extends ViewGroup {
    private final int gap;

    public GroupCoverView(Context context) {
        this(context, null);
    }

    public GroupCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 2 dp in pixels, e.g. 6 px at density 3.
        gap = Math.round(2 * density);
        for (int i = 0; i < 4; i++) {
            ImageView cell = new ImageView(context);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(cell);
        }
        RoundCornerHelper.setCorner(this, Math.round(8 * density));
    }

    public void setCovers(Context context, List<GroupEntity> albums) {
        for (int i = 0; i < 4; i++) {
            // The constructor adds four ImageView children, so indexes 0 to 3 are those cells.
            ImageView cell = (ImageView) getChildAt(i);
            // A null list counts as empty, so all four cells are cleared.
            if (albums != null && i < albums.size()) {
                ImageLoader.load(context, albums.get(i), cell);
            } else {
                ImageLoader.clear(context, cell);
                cell.setImageDrawable(null);
            }
        }
    }

    /** Scales the view to 92% and back, 100 ms each way. */
    public void startClickAnim() {
        animate().cancel();
        animate().scaleX(0.92f).scaleY(0.92f).setDuration(100)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(100).start()).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, so the view is as tall as it is wide. Each cell gets half of
        // the width left after the gap; e.g. a width of 300 with a gap of 6 gives 147-pixel cells.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int cell = MeasureSpec.makeMeasureSpec(Math.max(0, (size - gap) / 2), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cell, cell);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l - gap) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            // Even indexes go in the left column and odd ones in the right; 0 and 1 form the top
            // row, 2 and 3 the bottom row, each offset by one cell plus the gap.
            int x = (i % 2) * (cell + gap);
            int y = (i / 2) * (cell + gap);
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }
}
