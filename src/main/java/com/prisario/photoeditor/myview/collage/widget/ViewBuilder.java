/*
 * Runs on the UI thread after PhotoLoader has loaded the bitmaps, and turns the layout's photo
 * list into newly created cells. It empties the layout's views list and places one JigsawModelView
 * per photo, using the same fractional-corner arithmetic as relayoutViews. It attaches the
 * layout's five listeners to each cell, adds the cell as a child, gives it bitmap i and finally
 * clears the loading indicator. bitmaps is indexed in step with photos.
 */
package com.prisario.photoeditor.myview.collage.widget;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import java.util.ArrayList;

class ViewBuilder implements Runnable {

    /**
     * Raw list filled by PhotoLoader; entry i is photo i's bitmap, or null where loading failed.
     */
    final ArrayList bitmaps;
    final PhotoLoader loader;

    ViewBuilder(PhotoLoader loader, ArrayList bitmaps) {
        this.loader = loader;
        this.bitmaps = bitmaps;
    }

    /**
     * Starts executing the active part of the class' code. This method is
     * called when a thread is started that has been created with a class which
     * implements {@code Runnable}.
     */
    @Override
    public void run() {
        JigsawModelLayout jigsawModelLayout = loader.layout;
        // An existing list is cleared rather than replaced, so the layout keeps the same list
        // object.
        if (jigsawModelLayout.views == null) {
            jigsawModelLayout.views = new ArrayList<>();
        } else {
            jigsawModelLayout.views.clear();
        }
        // Uses the size captured when the rebuild was requested, not the layout's current size.
        int renderWidth = loader.width - jigsawModelLayout.getPaddingLeft() -
                jigsawModelLayout.getPaddingRight();
        int renderHeight = loader.height - jigsawModelLayout.getPaddingTop() -
                jigsawModelLayout.getPaddingBottom();
        // Needs four layoutCoords entries and one bitmap per photo.
        for (int i = 0; i < jigsawModelLayout.photos.size(); ++i) {
            JigsawModelView view = new JigsawModelView(jigsawModelLayout.activity);

            String[] start = jigsawModelLayout.layoutCoords.get(i * 4).split(":");
            String[] end = jigsawModelLayout.layoutCoords.get(i * 4 + 2).split(":");
            int lx = (int) (renderWidth * Float.parseFloat(start[0])) +
                    jigsawModelLayout.spacing;
            int ty = (int) (renderHeight * Float.parseFloat(start[1])) +
                    jigsawModelLayout.spacing;
            int rx = (int) (renderWidth * Float.parseFloat(end[0])) -
                    jigsawModelLayout.spacing;
            int by = (int) (renderHeight * Float.parseFloat(end[1])) -
                    jigsawModelLayout.spacing;
            int w = Math.abs(rx - lx);
            int h = Math.abs(by - ty);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.leftMargin = lx;
            layoutParams.topMargin = ty;
            view.setLayoutParams(layoutParams);
            view.setPhoto(jigsawModelLayout.photos.get(i));
            view.setOnClickListener(jigsawModelLayout.clickListener);
            view.setOnLongClickListener(jigsawModelLayout.longClickListener);
            view.setViewActionListener(jigsawModelLayout.viewActionListener);
            view.setDragStateListener(jigsawModelLayout.dragStateListener);
            view.setSelectRequestListener(jigsawModelLayout.selectListener);
            // Modes are optional and may cover fewer cells than there are photos.
            if (jigsawModelLayout.layoutModes != null && jigsawModelLayout.layoutModes.size() >
                    i) {
                view.setMode(jigsawModelLayout.layoutModes.get(i));
            }

            jigsawModelLayout.addView(view);
            // The cast is needed because the list is raw; the cell is added to views only after it
            // becomes a child.
            view.setImageBitmap((Bitmap) bitmaps.get(i));
            jigsawModelLayout.views.add(view);
        }
        jigsawModelLayout.activity.setLoading(false);
    }
}
