/*
 * Arranges a collage of photo cells inside a RelativeLayout and paints a color, drawable or bitmap
 * background under them, with an optional drawable resource on top. It also lets the user swap two
 * cells' photos by long-pressing one and dragging it onto another. A LayoutInfo is parsed into
 * layoutCoords, read in groups of four per cell, where entries 0 and 2 hold fractional x:y
 * top-left and bottom-right corners. rebuildViews hands the work to PhotoLoader, which loads
 * bitmaps off the UI thread; its ViewBuilder then creates the cells, while relayoutViews and
 * layoutViews only reposition existing ones. Touch handling shares state across calls:
 * onInterceptTouchEvent records the touched cell, the long-click listener shows a translucent
 * floating copy and sets dragActive, and onTouchEvent moves that copy, highlights the hovered cell
 * and swaps photos on release.
 */
package com.prisario.photoeditor.myview.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import base.photo.editor.component.background.BackgroundTarget;
import base.photo.editor.component.effect.filter.ImageFilter;
import base.photo.editor.util.BitmapLoader;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.myview.template.entity.LayoutInfo;
import com.prisario.photoeditor.myview.template.entity.LayoutSpec;
import com.prisario.photoeditor.myview.template.factory.LayoutFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class JigsawModelLayout extends RelativeLayout implements BackgroundTarget {
    /**
     * Photos in cell order: photos.get(i) belongs to views.get(i), and swapPhotos, replacePhoto
     * and replacePath keep that pairing. It is package-private because PhotoLoader and ViewBuilder
     * read it.
     */
    ArrayList<CollagePhoto> photos;
    /**
     * Cells built by ViewBuilder, in the same order as photos; indexAt searches from the end, so a
     * later cell wins where regions overlap.
     */
    List<JigsawModelView> views;
    private Paint paint;
    /**
     * Scale-and-centre matrix for a Bitmap background, recomputed by updateBackgroundMatrix when
     * the size or the bitmap changes.
     */
    private Matrix backgroundMatrix;
    /**
     * Drawable painted over the cells by drawOverlay; a value of 0 or less means no overlay.
     */
    private int backgroundResId;
    /**
     * Holds an Integer color, a Drawable or a Bitmap; drawBackground branches on which one it is.
     */
    private Object background;
    /**
     * Area of the cell touched on the last ACTION_DOWN, in this layout's coordinates. It is
     * emptied when the floating view is removed or when the next touch lands inside it.
     */
    private Region selectionRegion = new Region();
    /**
     * Translucent copy of the dragged cell, added to the activity's content frame; while it is
     * non-null, onTouchEvent treats events as part of a drag.
     */
    private ImageView floatingView;
    private int downX;
    private int downY;
    /**
     * Position of the last ACTION_DOWN, used as the floating view's starting point when a long
     * press begins.
     */
    private int rawDownX;
    private int rawDownY;
    /**
     * Set by the long click; while true, onInterceptTouchEvent returns true, so further events go
     * to onTouchEvent instead of the cells.
     */
    private boolean dragActive = false;
    /**
     * Reused by indexAt so a hit test does not allocate a new Region.
     */
    private Region dropRegion;
    /**
     * Index of the cell under the last ACTION_DOWN, and the source of the swap in dropAt.
     */
    private int touchedIndex;
    /**
     * Per-cell Bundles captured by onSaveInstanceState and replayed by index in
     * onRestoreInstanceState.
     */
    private List<Bundle> savedStates;
    private boolean hasSelection;
    /**
     * Cell that click, long-click, flip, rotate and replace act on. It is set on ACTION_DOWN,
     * cleared after a drop and cleared by removePhoto and removePhotos.
     */
    private JigsawModelView selectedView;
    /**
     * Cell currently under the finger during a drag, with hoverIndex as its index (-1 when none),
     * so the highlight changes only when the finger enters a different cell.
     */
    private JigsawModelView hoverView;
    private int hoverIndex = -1;
    /**
     * Strings produced by parseLayoutCoords; cell i reads entries i*4 and i*4+2.
     */
    List<String> layoutCoords;
    /**
     * Optional per-cell modes; null when the LayoutInfo has none, and possibly shorter than the
     * cell count, so every reader checks the size.
     */
    List<Integer> layoutModes;
    private String tag;
    private int type;
    /**
     * Filled by getLocationInWindow on a long press; its y value is added to the floating view's
     * vertical translation.
     */
    private int[] windowLocation;
    private LayoutInfo layoutInfo;
    /**
     * Lets onDragEnd tell whether a click arrived after the last drag start; only when none did
     * does it reselect the highlighted cell.
     */
    private boolean pendingClick;
    private int borderColor;
    GridCollageActivity activity;
    /**
     * Inset in pixels applied to each side of every cell; it starts at 10 and is replaced by
     * layoutViews.
     */
    int spacing;
    View.OnClickListener clickListener = new View.OnClickListener() {
        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            // A selection made on ACTION_DOWN is kept; the clicked view is used only when nothing
            // is selected yet.
            if (selectedView == null) {
                selectedView = (JigsawModelView) v;
            }

            hasSelection = true;
            selectedView.invalidate();
            pendingClick = true;
        }
    };
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        /**
         * Called when a view has been clicked and held.
         *
         * @param v The view that was clicked and held.
         * @return true if the callback consumed the long click, false otherwise.
         */
        @Override
        public boolean onLongClick(final View v) {
            // A drag starts only if ACTION_DOWN landed on a cell. All highlights are cleared and
            // the activity's overlay is hidden before the floating copy appears.
            if (selectedView != null) {
                clearSelections(false);
                activity.hideOverlay();
                Bitmap bitmap = selectedView.getBitmap();
                // Refreshed before showFloatingBitmap because that method reads windowLocation[1].
                getLocationInWindow(windowLocation);
                showFloatingBitmap(bitmap, rawDownX,
                        rawDownY);
                dragActive = true;
            }

            // Returning true consumes the long press even when no drag starts.
            return true;
        }
    };
    JigsawModelView.SelectRequestListener selectListener = new JigsawModelView.SelectRequestListener() {
        @Override
        public void onSelectRequest() {
            // A cell's request makes the first highlighted cell in views order the selection; if
            // none is highlighted, selectedView stays as it was.
            selectFirstAvailable();
        }
    };
    JigsawModelView.DragStateListener dragStateListener = new JigsawModelView.DragStateListener() {
        @Override
        public void onDragStart() {
            // Cleared here so that a click arriving after this point can suppress the reselection
            // in onDragEnd.
            pendingClick = false;
        }

        @Override
        public void onDragEnd(JigsawModelView v) {
            if (!pendingClick)
                selectFirstAvailable();
        }
    };

    JigsawModelView.ViewActionListener viewActionListener = new JigsawModelView.ViewActionListener() {
        @Override
        public void onViewAction(JigsawModelView view) {
            // Every highlight is cleared and only selectedView is highlighted again, then the
            // activity is told which view acted.
            clearSelections(false);
            if (selectedView != null)
                selectedView.setHighlighted(true);

            activity.setCurrentView(view);
        }
    };

    public JigsawModelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a GridCollageActivity, otherwise this cast throws
        // ClassCastException.
        activity = (GridCollageActivity) context;
        initViews();
    }

    public JigsawModelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (GridCollageActivity) context;
        initViews();
    }

    private void drawBackground(Canvas canvas) {
        // A Drawable is stretched to the full view, a Bitmap is drawn through backgroundMatrix,
        // and anything else is read as an Integer color.
        if (background instanceof Drawable) {
            ((Drawable) background).setBounds(0, 0, getWidth(), getHeight());
            ((Drawable) background).draw(canvas);
        } else if (background instanceof Bitmap) {
            canvas.drawBitmap((Bitmap) background, backgroundMatrix, paint);
        } else {
            canvas.drawColor((Integer) background);
        }
    }

    private void drawOverlay(Canvas canvas) {
        // Drawn after the children, so it covers the cells.
        if (backgroundResId > 0) {
            Drawable drawable = getResources().getDrawable(backgroundResId);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }

    private void swapPhotos(int targetIndex, int srcIndex) {
        // The list entries are swapped first, then both cells are cleared and reloaded so each
        // view shows the photo now at its index. For example, dragging cell 0 onto cell 2 calls
        // swapPhotos(2, 0).
        Collections.swap(photos, targetIndex, srcIndex);

        JigsawModelView view = views.get(targetIndex);
        view.clearPhoto();
        CollagePhoto photo = photos.get(targetIndex);
        BitmapLoader.loadIntoView(activity, photo.getPath(), photo.getTransformation(), view, false, false);
        view.setPhoto(photo);

        view = views.get(srcIndex);
        view.clearPhoto();
        photo = photos.get(srcIndex);
        BitmapLoader.loadIntoView(activity, photo.getPath(), photo.getTransformation(), view, false, false);
        view.setPhoto(photo);
    }

    private void selectFirstAvailable() {
        // Only highlighted cells are considered, and the loop stops at the first one.
        for (JigsawModelView view : views) {
            if (!view.isHighlighted())
                continue;

            if (!view.equals(selectedView)) {
                selectedView = view;
            }
            break;
        }
    }

    private void initViews() {
        // The overridden setBackgroundColor routes into setBackgroundSource, so the background
        // starts as a white Integer color.
        setBackgroundColor(Color.WHITE);
        views = new ArrayList<>();
        savedStates = new ArrayList<>();
        backgroundMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        spacing = 10;
        // The 5 px padding is subtracted from the size before any cell is placed.
        setPadding(5, 5, 5, 5);
        windowLocation = new int[2];
    }

    private void moveFloatingView(int rawX, int rawY) {
        if (floatingView != null) {
            floatingView.setAlpha(0.6f);
            // Centres the copy on the finger; for a view 200 px wide and rawX 500, translationX is
            // 400.
            floatingView.setTranslationX(rawX - floatingView.getWidth() / 2);
            floatingView.setTranslationY(rawY - floatingView.getHeight() / 2 +
                    windowLocation[1]);
        }
    }

    /**
     * x and y are layout coordinates. A drop outside every cell, or back on the source cell,
     * leaves the photos unchanged.
     */
    private void dropAt(int x, int y) {
        int i = indexAt(x, y);
        if (i >= 0 && i != touchedIndex) {
            swapPhotos(i, touchedIndex);
        }

        dragActive = false;
    }

    /**
     * Each cell's region is local to that cell, so it is shifted by the cell's margins plus the
     * layout padding before testing. With leftMargin 15 and padding 5, the shift is 20. It returns
     * -1 when no cell contains the point.
     */
    private int indexAt(int x, int y) {
        if (dropRegion == null)
            dropRegion = new Region();

        for (int i = views.size() - 1; i >= 0; --i) {
            JigsawModelView view = views.get(i);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            dropRegion.setEmpty();
            dropRegion.set(view.getRegion());
            dropRegion.translate(lp.leftMargin + getPaddingLeft(), lp.topMargin + getPaddingTop());
            if (dropRegion.contains(x, y)) {
                return i;
            }
        }

        return -1;
    }


    private void showFloatingBitmap(final Bitmap bitmap, final int rawX, final int rawY) {
        // Any previous copy is removed first, so at most one floating view exists.
        removeFloatingView();

        ImageView floatingView = new ImageView(this.activity);
        floatingView.setImageBitmap(bitmap);
        floatingView.setAlpha(0.6f);
        floatingView.setTranslationX(rawX - bitmap.getWidth() / 2);
        floatingView.setTranslationY(rawY - bitmap.getHeight() / 2 +
                windowLocation[1]);
        // The copy goes into android.R.id.content, sized to the bitmap, so it can float above this
        // layout.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        content.addView(floatingView, new FrameLayout
                .LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        this.floatingView = floatingView;
    }

    private void removeFloatingView() {
        if (floatingView != null) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            content.removeView(floatingView);
            floatingView = null;
            // Clearing the region here means the next ACTION_DOWN hit-tests the cells again.
            selectionRegion.setEmpty();
        }
    }

    // Expands each "/"-separated group of indexes into the coordinate strings they point to
    private List<String> parseLayoutCoords(String coords, String indexes) {
        // The groups are flattened into one list. For coords "0:0,1:0,1:1,0:1" and indexes
        // "2,3/0", the result is "1:1", "0:1", "0:0". A non-numeric index throws
        // NumberFormatException, and one outside coords throws ArrayIndexOutOfBoundsException.
        List<String> result = new ArrayList<>();
        String[] coordPairs = coords.split(",");
        String[] indexInfo = indexes.split("/");

        for (String index : indexInfo) {
            String[] indexList = index.split(",");
            int[] list = new int[indexList.length];
            for (int j = 0; j < list.length; ++j) {
                list[j] = Integer.parseInt(indexList[j]);
            }

            for (int i = 0; i < list.length; ++i) {
                result.add(coordPairs[list[i]]);
            }
        }

        return result;
    }

    private ArrayList<Integer> parseIndexList(String indexes) {
        // A null input gives null; "1/0/2" gives [1, 0, 2].
        if (indexes == null)
            return null;

        String[] indexInfo = indexes.split("/");
        ArrayList<Integer> indexList = new ArrayList<>();

        for (String s : indexInfo) {
            indexList.add(Integer.parseInt(s));
        }

        return indexList;
    }

    private void applyFilterToView(CollagePhoto photo, ImageFilter filter, boolean isCurrent, final int index) {
        // Runs on a pool thread. isCurrent chooses setFilter, otherwise setAdjustFilter is used.
        if (isCurrent)
            photo.setFilter(activity, filter);
        else
            photo.setAdjustFilter(activity, filter);

        try {
            // The bitmap is loaded synchronously on this thread and then posted to the UI thread;
            // on failure the error is logged and the cell keeps its old bitmap.
            final Bitmap bitmap = BitmapLoader.loadBitmap(activity, photo.getPath(), photo.getTransformation());
            activity.runOnUiThread(new Runnable() {
                /**
                 * Starts executing the active part of the class' code. This method is
                 * called when a thread is started that has been created with a class which
                 * implements {@code Runnable}.
                 */
                @Override
                public void run() {
                    views.get(index).setImageBitmap(bitmap);
                }
            });
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void removePhotos(ArrayList<CollagePhoto> photos) {
        // The selection is cleared before removal, a layout spec is chosen for the new photo
        // count, and the cells are rebuilt; rebuildViews does nothing while the width or height is
        // 0.
        selectionRegion.setEmpty();
        selectedView = null;
        this.photos.removeAll(photos);
        LayoutSpec spec = LayoutFactory.chooseSpec(this.photos.size());
        applyLayoutInfo(LayoutFactory.createLayout(activity, spec, 0));
        rebuildViews(getWidth(), getHeight());
    }

    public void flipSelected(CollagePhoto photo, boolean horizontal) {
        // The photo argument is the one transformed. Nothing happens when no cell is selected.
        if (selectedView != null) {
            if (horizontal)
                photo.hFlip(activity);
            else
                photo.vFlip(activity);

            selectedView.clearPhoto();
            BitmapLoader.loadIntoView(activity, photo.getPath(), photo.getTransformation(), selectedView, true, false);
        }
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        // Never returns null; an unset label reads as an empty string.
        return tag == null ? "" : tag;
    }

    public Object getBackgroundSource() {
        return background;
    }

    public JigsawModelView getSelectedView() {
        return selectedView;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public List<CollagePhoto> getPhotos() {
        return photos;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    /**
     * @return the models
     */
    public List<JigsawModelView> getViews() {
        return views;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * @return the layoutInfo
     */
    public LayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void rebuildViews(int width, int height) {
        // Returns early when no layout was applied, no photos are set or the view has no size.
        if (layoutCoords == null || photos == null || width == 0 || height == 0) {
            return;
        }
        activity.setLoading(true);
        // Children are removed at once, so the layout is empty until ViewBuilder adds the new
        // cells.
        removeAllViews();
        com.lb.library.thread.ThreadPool.getExecutor().execute(new PhotoLoader(this, width, height));
    }

    /**
     * 重新设置布局
     *
     * @param width  修改后的布局宽度
     * @param height 修改后的布局高度
     */
    public void relayoutViews(int width, int height) {
        if ((layoutCoords == null) || (photos == null) || (width == 0) || (height == 0)) {
            return;
        }
        // Padding is subtracted because the margins are measured from inside it.
        int renderWidth = width - getPaddingLeft() - getPaddingRight();
        int renderHeight = height - getPaddingTop() - getPaddingBottom();
        // Existing views get fresh LayoutParams, so views must hold at least as many cells as
        // there are photos. Example: renderWidth 1000, renderHeight 800, start "0.5:0", end
        // "1:0.5" and spacing 10 give left 510, top 10, right 990, bottom 390, a cell of 480x380.
        for (int i = 0; i < photos.size(); ++i) {
            JigsawModelView view = views.get(i);
            String[] start = layoutCoords.get(i * 4).split(":");
            String[] end = layoutCoords.get(i * 4 + 2).split(":");

            int left = (int) (renderWidth * Float.parseFloat(start[0])) + spacing;
            int top = (int) (renderHeight * Float.parseFloat(start[1])) + spacing;
            int right = (int) (renderWidth * Float.parseFloat(end[0])) - spacing;
            int bottom = (int) (renderHeight * Float.parseFloat(end[1])) - spacing;
            int w = Math.abs(right - left);
            int h = Math.abs(bottom - top);
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            view.setLayoutParams(layoutParams);
            view.setPhoto(photos.get(i));

            if (layoutModes != null && layoutModes.size() > i)
                view.setMode(layoutModes.get(i));
        }
    }

    public void replacePhoto(CollagePhoto photo) {
        if (selectedView != null) {
            // The slot is found from the selected cell's position, which keeps photos and views
            // aligned.
            int index = views.indexOf(selectedView);
            photos.set(index, photo);
            selectedView.clearPhoto();
            selectedView.setPhoto(photo);
            BitmapLoader.loadIntoView(activity, photo.getPath(), photo.getTransformation(), selectedView, false, true);
        }
    }

    public void replacePath(String path) {
        if (selectedView != null) {
            int index = views.indexOf(selectedView);
            // The existing CollagePhoto is changed in place, so its transformation is kept.
            CollagePhoto oldPhoto = photos.get(index);
            oldPhoto.setPath(path);
            selectedView.clearPhoto();
            selectedView.setPhoto(oldPhoto);
            BitmapLoader.loadIntoView(activity, path, oldPhoto.getTransformation(), selectedView, false, true);
        }
    }

    public void rotateSelected(CollagePhoto photo) {
        if (selectedView != null) {
            // The photo is rotated and then reloaded into the selected cell; nothing happens
            // without a selection.
            photo.rotate(activity);
            selectedView.clearPhoto();
            BitmapLoader.loadIntoView(activity, photo.getPath(), photo.getTransformation(), selectedView, true, false);
        }
    }

    @Override
    public void setBackgroundSource(Object bgFile) {
        background = bgFile;
        // The matrix is computed only for bitmaps, using the current size; onSizeChanged
        // recomputes it later.
        if (bgFile instanceof Bitmap) {
            updateBackgroundMatrix(getWidth(), getHeight());
        }
        invalidate();
    }

    public void updateBackgroundMatrix(int w, int h) {
        // Requires background to be a Bitmap.
        Bitmap bitmap = (Bitmap) background;
        backgroundMatrix.reset();

        // Cover-fit: the bitmap is scaled to fill both sides and centred on the side that
        // overflows. For a 1000x500 view and a 400x400 bitmap, 2 > 1, so the scale is 2.5, the
        // bitmap becomes 1000x1000 and the offset is (500-1000)/2 = -250.
        if ((float) w / h > (float) bitmap.getWidth() / bitmap.getHeight()) {
            float scale = (float) w / bitmap.getWidth();
            float offset = (h - bitmap.getHeight() * scale) / 2;
            backgroundMatrix.postScale(scale, scale);
            backgroundMatrix.postTranslate(0, offset);
        } else {
            float scale = (float) h / bitmap.getHeight();
            float offset = (w - bitmap.getWidth() * scale) / 2;
            backgroundMatrix.postScale(scale, scale);
            backgroundMatrix.postTranslate(offset, 0);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabel(String tag) {
        this.tag = tag;
    }

    public void applyFilterAsync(final CollagePhoto photo, final ImageFilter filter, final boolean
            isCurrent) {
        // The loading flag is cleared only after applyFilterToView returns. Its bitmap post is
        // queued before the setLoading(false) post, so the UI thread runs them in that order.
        activity.setLoading(true);
        com.lb.library.thread.ThreadPool.getExecutor().execute(new Runnable() {
            /**
             * Starts executing the active part of the class' code. This method is
             * called when a thread is started that has been created with a class which
             * implements {@code Runnable}.
             */
            @Override
            public void run() {
                // The index is looked up on the pool thread at run time.
                int index = photos.indexOf(photo);
                applyFilterToView(photo, filter, isCurrent, index);
                activity.runOnUiThread(new Runnable() {
                    /**
                     * Starts executing the active part of the class' code. This method is
                     * called when a thread is started that has been created with a class which
                     * implements {@code Runnable}.
                     */
                    @Override
                    public void run() {
                        activity.setLoading(false);
                    }
                });
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Background first, then the children, then the overlay on top.
        drawBackground(canvas);
        super.dispatchDraw(canvas);
        drawOverlay(canvas);
    }

    public void applyFilterToAll(final ImageFilter filter, final boolean isCurrent) {
        activity.setLoading(true);
        com.lb.library.thread.ThreadPool.getExecutor().execute(new Runnable() {
            /**
             * Starts executing the active part of the class' code. This method is
             * called when a thread is started that has been created with a class which
             * implements {@code Runnable}.
             */
            @Override
            public void run() {
                // Photos are filtered one after another on a single pool thread.
                for (int i = 0; i < photos.size(); ++i) {
                    CollagePhoto photo = photos.get(i);
                    applyFilterToView(photo, filter, isCurrent, i);
                }
                activity.runOnUiThread(new Runnable() {
                    /**
                     * Starts executing the active part of the class' code. This method is
                     * called when a thread is started that has been created with a class which
                     * implements {@code Runnable}.
                     */
                    @Override
                    public void run() {
                        activity.setLoading(false);
                    }
                });
            }
        });
    }

    public void setBackgroundResId(int resId) {
        backgroundResId = resId;
        invalidate();
    }

    public void setPhotos(ArrayList<CollagePhoto> photos) {
        // A null list is ignored. The list is stored by reference, so removePhotos and swapPhotos
        // change the caller's list.
        if (photos != null) {
            this.photos = photos;
        }
    }

    public void setPaddingAndLayout(int padding, int renderWidth, int renderHeight) {
        // Padding is set first because layoutViews subtracts the current padding.
        setPadding(padding, padding, padding, padding);
        layoutViews(spacing, renderWidth, renderHeight);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        // Every cell gets the new color and is redrawn.
        for (int i = 0; i < views.size(); i++) {
            JigsawModelView view = views.get(i);
            view.setBorderColor(color);
            view.invalidate();
        }

    }

    public void clearSelections(boolean simple) {
        // With simple set to true, this method does nothing.
        if (!simple) {
            for (JigsawModelView view : views) {
                view.setHighlighted(false);
            }
        }
    }

    public void layoutViews(int spacing, int renderWidth, int renderHeight) {
        // renderWidth and renderHeight are full sizes including padding. Unlike relayoutViews,
        // this updates each view's existing LayoutParams and leaves photos and modes untouched.
        this.spacing = spacing;
        renderWidth = renderWidth - getPaddingLeft() - getPaddingRight();
        renderHeight = renderHeight - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < views.size(); ++i) {
            ImageView view = views.get(i);
            String[] start = layoutCoords.get(i * 4).split(":");
            String[] end = layoutCoords.get(i * 4 + 2).split(":");

            int left = (int) (renderWidth * Float.parseFloat(start[0])) + spacing;
            int top = (int) (renderHeight * Float.parseFloat(start[1])) + spacing;
            int right = (int) (renderWidth * Float.parseFloat(end[0])) - spacing;
            int bottom = (int) (renderHeight * Float.parseFloat(end[1])) - spacing;
            int w = Math.abs(right - left);
            int h = Math.abs(bottom - top);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * @param layoutInfo the layoutInfo to set
     */
    public void applyLayoutInfo(LayoutInfo layoutInfo) {
        // A null LayoutInfo is ignored. Cells are not rebuilt here; callers follow with
        // rebuildViews.
        if (layoutInfo != null) {
            this.layoutInfo = layoutInfo;
            layoutCoords = parseLayoutCoords(layoutInfo.getCoords(), layoutInfo.getIndexes());
            layoutModes = parseIndexList(layoutInfo.getModes());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            rawDownX = (int) ev.getRawX();
            rawDownY = (int) ev.getY();

            // A second touch inside the region already selected empties it and keeps touchedIndex
            // and selectedView.
            if (!selectionRegion.isEmpty() && selectionRegion.contains(downX, downY)) {
                selectionRegion.setEmpty();
            } else {
                // A touch outside every cell leaves the earlier selection unchanged.
                int i = indexAt(downX, downY);

                if (i >= 0) {
                    touchedIndex = i;
                    JigsawModelView view = views.get(i);
                    selectionRegion.set(view.getRegion());
                    LayoutParams params = (LayoutParams) view.getLayoutParams();
                    selectionRegion.translate(params.leftMargin + getPaddingLeft(), params
                            .topMargin +
                            getPaddingTop());

                    selectedView = views.get(i);
                }
            }
        } else {
            if (MotionEvent.ACTION_UP == action) {
                if (dragActive) {
                    // Reached only while events still pass through interception, for example a
                    // release right after the long press with no move; the copy is removed and no
                    // swap happens.
                    if (floatingView != null && floatingView.getAlpha() == 0.6f) {
                        removeFloatingView();
                        dragActive = false;
                    }
                }
            }
        }

        // Once a long press has started a drag, returning true takes the remaining events away
        // from the cells.
        return dragActive;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Saved states are applied by index, so views must hold at least as many cells as states
        // were saved.
        for (int i = savedStates.size() - 1; i >= 0; --i) {
            views.get(i).restoreState(savedStates.get(i));
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        if (savedStates == null) {
            savedStates = new ArrayList<>();
        } else {
            savedStates.clear();
        }

        // The cell states go into the savedStates field, not into the returned Parcelable, so only
        // this same instance can restore them.
        for (JigsawModelView view : views) {
            savedStates.add(view.saveState());
        }
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the bitmap background cover-fitted to the new size.
        if (background instanceof Bitmap)
            updateBackgroundMatrix(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling applies only while a floating copy exists; otherwise the event goes to
        // RelativeLayout.
        if (floatingView != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int action = ev.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                rawDownX = (int) ev.getRawX();
                rawDownY = (int) ev.getY();
                return true;
            }

            if (action == MotionEvent.ACTION_UP) {
                // On release the copy is removed, the photos are swapped if the drop is on another
                // cell, and the hover and selection state is reset.
                removeFloatingView();
                dropAt(x, y);
                hoverIndex = -1;
                if (hoverView != null && hoverView != selectedView)
                    hoverView.setHighlighted(false);
                selectedView.setHighlighted(false);
                selectedView = null;
                hoverView = null;
                return true;
            }

            if (action == MotionEvent.ACTION_MOVE) {
                int rawX = (int) ev.getRawX();
                int rawY = (int) ev.getY();
                moveFloatingView(rawX, rawY);

                x = (int) ev.getX();
                y = (int) ev.getY();
                int i = indexAt(x, y);
                // The highlight moves only when the finger enters a different cell; the previous
                // hover keeps its highlight if it is the dragged cell.
                if (i >= 0 && hoverIndex != i) {
                    if (hoverView != null && hoverView != selectedView)
                        hoverView.setHighlighted(false);

                    hoverIndex = i;
                    hoverView = views.get(i);
                    hoverView.setHighlighted(true);
                }
                return true;
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setBackground(Drawable background) {
        // These overrides do not call super, so backgrounds are stored for dispatchDraw to paint
        // instead of becoming the View's own background.
        setBackgroundSource(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        setBackgroundSource(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    public void removePhoto(CollagePhoto photo) {
        // Does the same as removePhotos for a single photo.
        selectionRegion.setEmpty();
        selectedView = null;
        this.photos.remove(photo);
        LayoutSpec spec = LayoutFactory.chooseSpec(this.photos.size());
        applyLayoutInfo(LayoutFactory.createLayout(activity, spec, 0));
        rebuildViews(getWidth(), getHeight());
    }
}
