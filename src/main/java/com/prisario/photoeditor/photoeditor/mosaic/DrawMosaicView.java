/*
 * Shows a source bitmap scaled to fit the view and lets the user paint strokes that reveal a
 * mosaic layer over it, with erase strokes and undo/redo. Strokes are recorded in bitmap
 * coordinates as MosaicPath entries. After each change updateMosaic rebuilds mosaicBitmap from
 * every stroke, and onDraw paints the source and then the mosaic into drawRect, which onLayout
 * computes. setBitmap must come before setMosaic, since the layer is sized from the bitmap, and no
 * layer exists until setMosaic has run. getResultBitmap flattens both at full resolution, and
 * HistoryListener receives the undo and redo counts after each change.
 */
package com.prisario.photoeditor.photoeditor.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.prisario.photoeditor.util.MosaicMode;
import com.lb.library.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class DrawMosaicView extends ViewGroup {
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap sourceBitmap;
    private Bitmap backgroundBitmap;
    /**
     * Transparent except where strokes have revealed the mosaic fill; the same size as the source.
     */
    private Bitmap mosaicBitmap;
    /**
     * MosaicMode.DRAW or ERASE; it is read when a stroke starts, so changing it never alters
     * earlier strokes.
     */
    private int mosaicType = MosaicMode.DRAW;

    /**
     * The area of the view the bitmap is drawn into, set in onLayout; touches are also mapped back
     * to bitmap pixels through it.
     */
    private Rect drawRect;

    private Paint outlinePaint;
    /**
     * When set, a tiled shader fill that updateMosaic uses in preference to backgroundBitmap.
     */
    private Paint backgroundPaint;

    /**
     * Brush width in screen pixels, converted from dp; each stroke copies it when it starts.
     */
    private int brushSize;
    /**
     * The previous touch point in bitmap coordinates, used as the control point of the next curve
     * segment.
     */
    private int lastX = 0;
    private int lastY = 0;
    private int padding;
    /**
     * Drawn strokes as MosaicPath, oldest first; undonePaths is the redo stack, and any new stroke
     * clears it.
     */
    private List paths;
    private List undonePaths;
    private Context context;
    private MosaicPath currentPath;
    private HistoryListener listener;

    public DrawMosaicView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        paths = new ArrayList();
        undonePaths = new ArrayList();
        padding = DisplayUtil.dp2px(context, 0);
        brushSize = DisplayUtil.dp2px(context, 30);
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(6);
        outlinePaint.setColor(0xff2a5caa);
        drawRect = new Rect();
        setWillNotDraw(false);
        mosaicType = MosaicMode.DRAW;
    }

    /**
     * Rebuilds the whole layer on every call, so the cost grows with the number of strokes, and it
     * runs on every move event. First all strokes are drawn into a mask bitmap in order, each at
     * its own width: normal strokes add opaque pixels and erase strokes (DST_OUT) clear them, so
     * an erase removes only what earlier strokes drew. Then mosaicBitmap is filled with the tiled
     * paint or the background bitmap, and the mask is drawn with DST_IN, which keeps the fill only
     * where the mask is opaque. Does nothing while no bitmap is set.
     */
    private void updateMosaic() {
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            if (mosaicBitmap != null) {
                // The old layer is recycled before a new one replaces it, so nothing may keep
                // drawing the old one.
                mosaicBitmap.recycle();
                mosaicBitmap = null;
            }
            mosaicBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Bitmap cacheBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            final Paint paint = new Paint(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setPathEffect(new CornerPathEffect(10.0f));
            paint.setStrokeWidth((float) brushSize);
            // Draw the strokes into a mask, erasing strokes cut it out again
            Canvas cacheCanvas = new Canvas(cacheBitmap);
            for (MosaicPath stroke : (List<MosaicPath>) paths) {
                Path path = stroke.path;
                int strokeSize = stroke.size;
                if (stroke.erase) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                } else {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                }
                // The width is in bitmap pixels, so the width on screen is size times the display
                // scale: a size of 90 at scale 0.5 shows 45 px wide.
                paint.setStrokeWidth(strokeSize);
                cacheCanvas.drawPath(path, paint);
            }
            // Fill with the mosaic background and keep only the masked part
            cacheCanvas.setBitmap(mosaicBitmap);
            cacheCanvas.drawARGB(0, 0, 0, 0);
            if (backgroundPaint != null) {
                cacheCanvas.drawRect(0.0f, 0.0f, (float) cacheCanvas.getWidth(), (float) cacheCanvas.getHeight(), backgroundPaint);
            } else {
                // Needs backgroundBitmap when no tiled paint is set; setMosaic with false supplies
                // it.
                cacheCanvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, null);
            }
            paint.reset();
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            cacheCanvas.drawBitmap(cacheBitmap, 0.0f, 0.0f, paint);
            paint.setXfermode(null);
            cacheCanvas.save();
            // The mask is needed only for this rebuild.
            cacheBitmap.recycle();
        }
    }

    public final int getBrushSize() {
        // Converts back to dp and truncates: 90 px at density 3 gives 30.
        return (int) (((float) brushSize) / this.context.getResources().getDisplayMetrics().density);
    }

    public final void setBrushSize(int brushSize) {
        // Takes dp; only strokes started after this call use the new size.
        this.brushSize = DisplayUtil.dp2px(context, (float) brushSize);
    }

    /**
     * Takes ownership of bitmap: the view keeps it and recycles it, along with the background and
     * mosaic layers, when another bitmap replaces it. History is cleared and both counts are
     * reported as zero. requestLayout makes onLayout fit drawRect to the new size, and the mosaic
     * layer stays absent until setMosaic runs. A null bitmap is ignored.
     */
    public final void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmapWidth = 0;
            bitmapHeight = 0;
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            if (mosaicBitmap != null) {
                mosaicBitmap.recycle();
                mosaicBitmap = null;
            }
            paths.clear();
            undonePaths.clear();
            if (listener != null) {
                this.listener.onUndoCountChanged(0);
                this.listener.onRedoCountChanged(0);
            }
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            sourceBitmap = bitmap;
            requestLayout();
            invalidate();
        }
    }

    /**
     * With mosaic true, the bitmap is tiled as a repeating shader and kept by reference. With
     * false, it is copied into a new source-sized backgroundBitmap at the origin, so larger images
     * are cropped and smaller ones leave transparent space, and the mode is reset to DRAW. Either
     * way the layer is rebuilt, so existing strokes reveal the new fill.
     */
    public final void setMosaic(Bitmap bitmap, boolean mosaic) {
        if (mosaic) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            backgroundPaint = new Paint();
            backgroundPaint.setShader(shader);
        } else {
            backgroundPaint = null;
            mosaicType = MosaicMode.DRAW;
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
            }
            // bitmapWidth and bitmapHeight must be non-zero here, so setBitmap must already have
            // run; createBitmap rejects zero sizes.
            backgroundBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(backgroundBitmap);
            c.drawBitmap(bitmap, 0.0f, 0.0f, null);
            c.save();
        }
        updateMosaic();
        invalidate();
    }

    public final void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null before any layer exists; otherwise returns a new full-resolution bitmap with
     * the mosaic drawn over the source, separate from the view's own bitmaps.
     */
    public final Bitmap getResultBitmap() {
        if (mosaicBitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        c.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        c.drawBitmap(mosaicBitmap, 0.0f, 0.0f, null);
        c.save();
        return result;
    }

    public final void setMosaicType(int mosaicType) {
        this.mosaicType = mosaicType;
    }

    /**
     * Requires at least one stroke, since get(size - 1) on an empty list throws. The latest stroke
     * moves to the redo stack and the layer is rebuilt.
     */
    public final void undo() {
        MosaicPath p = (MosaicPath) paths.get(paths.size() - 1);
        undonePaths.add(p);
        paths.remove(p);
        if (listener != null) {
            listener.onUndoCountChanged(paths.size());
            listener.onRedoCountChanged(undonePaths.size());
        }
        updateMosaic();
        invalidate();
    }

    /**
     * Requires a non-empty redo stack; the most recently undone stroke goes back to the end of the
     * drawn list.
     */
    public final void redo() {
        MosaicPath p = (MosaicPath) undonePaths.get(undonePaths.size() - 1);
        paths.add(p);
        undonePaths.remove(p);
        if (listener != null) {
            listener.onUndoCountChanged(paths.size());
            listener.onRedoCountChanged(undonePaths.size());
        }
        updateMosaic();
        invalidate();
    }

    /**
     * Handled at dispatch, after passing the event to any children, so this view takes every
     * touch; it always returns true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        int action = event.getAction();
        int evX = (int) event.getX();
        int evY = (int) event.getY();
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // Convert view coordinates to bitmap coordinates
            float scale = ((float) (this.drawRect.right - this.drawRect.left)) / ((float) bitmapWidth);
            int actualX = (int) (((float) (evX - drawRect.left)) / scale);
            int actualY = (int) (((float) (evY - drawRect.top)) / scale);
            // 0 is ACTION_DOWN: a new stroke starts here with the current brush size and mode, and
            // the redo history is dropped.
            if (action == 0) {
                currentPath = new MosaicPath();
                currentPath.path = new Path();
                currentPath.path.moveTo((float) actualX, (float) actualY);
                currentPath.size = brushSize;
                currentPath.erase = this.mosaicType == MosaicMode.ERASE;
                paths.add(currentPath);
                undonePaths.clear();
                if (listener != null) {
                    listener.onUndoCountChanged(paths.size());
                    listener.onRedoCountChanged(0);
                }
            } else if (action == 2) {
                currentPath.path.quadTo((float) lastX, (float) lastY, (float) ((lastX + actualX) / 2), (float) ((lastY + actualY) / 2));
                updateMosaic();
                invalidate();
            }
            // Updated on every action, including the lift, so the next move continues from here.
            lastX = actualX;
            lastY = actualY;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, null, drawRect, null);
        }
        if (mosaicBitmap != null) {
            canvas.drawBitmap(mosaicBitmap, null, drawRect, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fits the bitmap inside the view, keeping its aspect ratio, and centres it: a 2000×1000
        // bitmap in a 1080×1920 view uses min(0.54, 1.92) = 0.54, draws at 1080×540 and is placed
        // at (0, 690). Child views are not laid out.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            int width = right - left;
            int height = bottom - top;
            int padding = this.padding * 2;
            float scaleX = ((float) (width - padding)) / ((float) bitmapWidth);
            float scaleY = ((float) (height - padding)) / ((float) bitmapHeight);
            if (scaleX >= scaleY) {
                scaleX = scaleY;
            }
            int drawWidth = (int) (((float) bitmapWidth) * scaleX);
            int drawHeight = (int) (((float) bitmapHeight) * scaleX);
            // scaleX and scaleY are reused here as the left and top offsets.
            scaleX = (width - drawWidth) / 2;
            scaleY = (height - drawHeight) / 2;
            drawRect.set((int) scaleX, (int) scaleY, (int) (scaleX + ((float) drawWidth)), (int) (scaleY + ((float) drawHeight)));
        }
    }
}
