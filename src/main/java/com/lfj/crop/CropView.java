/*
 * Keeps two rects in view coordinates: imageRect, where the bitmap is fitted, and cropRect, the
 * frame. Sizes are converted to bitmap pixels through bitmapScale, and positions to fractions of
 * imageRect through CropInfo for saving and cropping. Before the first onSizeChanged imageRect is
 * empty, so a restore waits in pendingInfo and a ratio change only stores the ratio. On
 * ACTION_DOWN onTouchEvent picks a drag mode, and drag applies each move within the image and
 * minSize. The frame-changing methods end in notifyChanged.
 */
package com.lfj.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import executor.BackgroundExecutor;

/**
 * Shows a bitmap fitted in the view with a crop frame over it. The frame is moved by dragging
 * inside it and resized by its corners and edges, keeping the aspect ratio when one is set
 * (0 is free, a negative ratio means the bitmap's own). The bitmap can be mirrored. Tapping the
 * size label above the frame asks for an exact size. crop cuts the frame's part of the bitmap off
 * the main thread and reports it, with a CropInfo that restoreCropInfo can reapply later.
 */
public class CropView extends View {
    /**
     * MOVE stands alone while the four edges are bits, so a corner grab combines two, e.g. LEFT |
     * TOP = 6.
     */
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;
    private final float density = getResources().getDisplayMetrics().density;
    /**
     * The image is inset by padding at the sides and bottom and by twice padding at the top, which
     * leaves room for the size label.
     */
    private final float padding = 24 * density;
    /**
     * A touch within this many view pixels of an edge line grabs that edge.
     */
    private final float touchSlop = 24 * density;
    /**
     * Smallest frame side, in view pixels, that edge dragging allows.
     */
    private final float minSize = 48 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    /**
     * Bounds of the size label from the last onDraw; onTouchEvent hit-tests it.
     */
    private final RectF labelRect = new RectF();
    private Bitmap bitmap;
    private float aspectRatio;
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * True from crop until its result is posted back; touches and further crops are refused
     * meanwhile.
     */
    private boolean cropping;
    /**
     * A restore that arrived before layout; onSizeChanged applies it once imageRect exists.
     */
    private CropInfo pendingInfo;
    private int dragMode;
    private float lastX;
    private float lastY;
    private ValueAnimator animator;
    private OnCropChangedListener cropChangedListener;
    private SizeDialogCallback sizeDialogCallback;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCropChangedListener(OnCropChangedListener listener) {
        cropChangedListener = listener;
    }

    public void setSizeDialogCallback(SizeDialogCallback callback) {
        sizeDialogCallback = callback;
    }

    public void setBitmap(Bitmap bitmap) {
        // A new bitmap drops the mirroring and refits the frame over the whole image at the
        // current ratio.
        this.bitmap = bitmap;
        flipHorizontal = false;
        flipVertical = false;
        layoutImage();
        cropRect.set(fitRect(imageRect.centerX(), imageRect.centerY(), imageRect.width(), imageRect.height()));
        notifyChanged();
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // Fits the bitmap into the inset area, e.g. a 1080x1920 view with padding 48 and a
        // 2000x1000 bitmap: scale min(984/2000, 1776/1000) = 0.492, image 984x492 placed at left
        // 48, top 96 + (1776 - 492) / 2 = 738.
        float scale = Math.min((getWidth() - 2 * padding) / bitmap.getWidth(), (getHeight() - 3 * padding) / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2, top = padding * 2 + (getHeight() - 3 * padding - h) / 2;
        imageRect.set(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null) {
            return;
        }
        // A pending restore wins; otherwise the frame is captured as fractions of the old
        // imageRect before layoutImage replaces it. On the first layout there is no old rect, so
        // the frame is fitted fresh.
        CropInfo info = pendingInfo != null ? pendingInfo : imageRect.isEmpty() ? null : currentInfo();
        layoutImage();
        if (info == null) {
            cropRect.set(fitRect(imageRect.centerX(), imageRect.centerY(), imageRect.width(), imageRect.height()));
            notifyChanged();
        } else {
            applyInfo(info);
        }
    }

    /** The ratio in effect: 0 for free, else width / height. */
    public float getAspectRatio() {
        // Negative means the bitmap's own proportions, e.g. a 4000x3000 bitmap gives 1.333.
        if (aspectRatio < 0 && bitmap != null) {
            return bitmap.getWidth() / (float) bitmap.getHeight();
        }
        return aspectRatio;
    }

    /** 0 frees the frame, a negative ratio follows the bitmap's; the frame refits to the ratio. */
    public void setAspectRatio(float ratio, boolean animate) {
        aspectRatio = ratio;
        // Before layout only the ratio is stored; onSizeChanged uses it when it next fits the
        // frame.
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        // A free ratio leaves the frame where it is; any other ratio discards the position and
        // takes the largest frame of that ratio centred in the image.
        RectF target = getAspectRatio() == 0 ? new RectF(cropRect)
                : fitRect(imageRect.centerX(), imageRect.centerY(), imageRect.width(), imageRect.height());
        if (!animate) {
            cropRect.set(target);
            notifyChanged();
            return;
        }
        // Each edge moves linearly from the current frame to target over 200 ms; a running
        // animation is cancelled first, so the new one starts from wherever the frame stands.
        final RectF start = new RectF(cropRect);
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            cropRect.set(start.left + (target.left - start.left) * t, start.top + (target.top - start.top) * t,
                    start.right + (target.right - start.right) * t, start.bottom + (target.bottom - start.bottom) * t);
            notifyChanged();
        });
        animator.start();
    }

    /** Locks the frame to its present proportions, or frees it. */
    public void setRatioLocked(boolean locked) {
        // The ratio is taken in bitmap pixels, e.g. a 1200x800 frame locks to 1.5; the max guards
        // a zero height, and the frame itself does not move.
        aspectRatio = locked ? getCropWidth() / (float) Math.max(1, getCropHeight()) : 0;
    }

    /** The largest rect of the current ratio centred at (cx, cy) within w x h, inside the image. */
    private RectF fitRect(float cx, float cy, float w, float h) {
        float ratio = getAspectRatio();
        if (ratio > 0) {
            // The ratio is in bitmap pixels and is converted through the image's x and y scales;
            // it shrinks whichever side is too long, e.g. ratio 1.5 in 984x492 gives width 492 *
            // 1.5 = 738.
            float viewRatio = ratio * (imageRect.width() / bitmap.getWidth()) / (imageRect.height() / bitmap.getHeight());
            if (w / h > viewRatio) {
                w = h * viewRatio;
            } else {
                h = w / viewRatio;
            }
        }
        RectF rect = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        // Shifts the rect back by however far it overhangs each side of the image, e.g. 10 px past
        // the left edge moves it 10 px right.
        rect.offset(Math.max(0, imageRect.left - rect.left) - Math.max(0, rect.right - imageRect.right),
                Math.max(0, imageRect.top - rect.top) - Math.max(0, rect.bottom - imageRect.bottom));
        return rect;
    }

    private float bitmapScale() {
        // Bitmap pixels per view pixel, e.g. 2000 / 984 ≈ 2.03; before layout it is 1, so sizes
        // read in view pixels.
        return bitmap == null || imageRect.isEmpty() ? 1 : bitmap.getWidth() / imageRect.width();
    }

    public int getCropWidth() {
        return Math.round(cropRect.width() * bitmapScale());
    }

    public int getCropHeight() {
        return Math.round(cropRect.height() * bitmapScale());
    }

    public int getMaxCropWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getMaxCropHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** The smallest frame, in bitmap pixels: {width, height}. */
    public int[] getMinCropSize() {
        // minSize in bitmap pixels, rounded up; with a ratio the shorter side gets the minimum,
        // e.g. min 98 with ratio 1.5 gives {147, 98}, with ratio 0.5 gives {98, 196}.
        int min = (int) Math.ceil(minSize * bitmapScale());
        float ratio = getAspectRatio();
        if (ratio > 1) {
            return new int[]{Math.round(min * ratio), min};
        } else if (ratio > 0) {
            return new int[]{min, Math.round(min / ratio)};
        }
        return new int[]{min, min};
    }

    /** Sets the frame to width x height bitmap pixels, around its present centre. */
    public void setCropSize(int width, int height) {
        float scale = bitmapScale();
        // Each side is converted to view pixels and capped at the image's size before the frame is
        // centred on its old centre and shifted back inside; neither the ratio nor minSize is
        // applied here.
        float w = Math.min(width / scale, imageRect.width()), h = Math.min(height / scale, imageRect.height());
        RectF rect = new RectF(cropRect.centerX() - w / 2, cropRect.centerY() - h / 2, cropRect.centerX() + w / 2, cropRect.centerY() + h / 2);
        rect.offset(Math.max(0, imageRect.left - rect.left) - Math.max(0, rect.right - imageRect.right),
                Math.max(0, imageRect.top - rect.top) - Math.max(0, rect.bottom - imageRect.bottom));
        cropRect.set(rect);
        notifyChanged();
    }

    public void flipHorizontal() {
        flipHorizontal = !flipHorizontal;
        // Mirrors the frame about the image's vertical centre so it stays over the same bitmap
        // pixels, now drawn on the other side, e.g. image 48..1032 and frame 100..400 becomes
        // 680..980.
        cropRect.set(imageRect.left + imageRect.right - cropRect.right, cropRect.top,
                imageRect.left + imageRect.right - cropRect.left, cropRect.bottom);
        notifyChanged();
    }

    public void flipVertical() {
        flipVertical = !flipVertical;
        cropRect.set(cropRect.left, imageRect.top + imageRect.bottom - cropRect.bottom,
                cropRect.right, imageRect.top + imageRect.bottom - cropRect.top);
        notifyChanged();
    }

    /** Back to the whole, unmirrored bitmap (fitted to the ratio). */
    public void reset() {
        flipHorizontal = false;
        flipVertical = false;
        // The refit ignores the old frame, but the ratio setting is kept.
        cropRect.set(fitRect(imageRect.centerX(), imageRect.centerY(), imageRect.width(), imageRect.height()));
        notifyChanged();
    }

    public boolean isCropping() {
        return cropping;
    }

    private CropInfo currentInfo() {
        if (imageRect.isEmpty()) {
            // Before layout the whole image is reported.
            return new CropInfo(0, 0, 1, 1, flipHorizontal, flipVertical);
        }
        // Fractions of imageRect as displayed, mirroring included, e.g. a frame from 294 to 786
        // over 48..1032 gives left 0.25 and right 0.75.
        return new CropInfo((cropRect.left - imageRect.left) / imageRect.width(), (cropRect.top - imageRect.top) / imageRect.height(),
                (cropRect.right - imageRect.left) / imageRect.width(), (cropRect.bottom - imageRect.top) / imageRect.height(),
                flipHorizontal, flipVertical);
    }

    private void applyInfo(CropInfo info) {
        flipHorizontal = info.flipHorizontal;
        flipVertical = info.flipVertical;
        cropRect.set(imageRect.left + info.left * imageRect.width(), imageRect.top + info.top * imageRect.height(),
                imageRect.left + info.right * imageRect.width(), imageRect.top + info.bottom * imageRect.height());
        // Clearing it makes a later onSizeChanged take the frame from the view rather than reapply
        // this info.
        pendingInfo = null;
        notifyChanged();
    }

    public void restoreCropInfo(CropInfo info) {
        if (info == null) {
            return;
        }
        // Fractions can't become view pixels until imageRect exists, so the info waits for
        // onSizeChanged.
        if (imageRect.isEmpty()) {
            pendingInfo = info;
        } else {
            applyInfo(info);
        }
    }

    /** Cuts the frame's part of the (mirrored) bitmap off the main thread; the result comes on it. */
    public void crop(final CropCallback callback) {
        // A second call while one runs does nothing; callback is used right away, so it must not
        // be null.
        if (bitmap == null || cropping) {
            return;
        }
        cropping = true;
        callback.onCropStart();
        // The bitmap and frame are captured now, so changes made on the view during the background
        // work don't affect this crop.
        final Bitmap source = bitmap;
        final CropInfo info = currentInfo();
        BackgroundExecutor.getInstance().execute(() -> {
            Matrix matrix = new Matrix();
            // Mirroring the whole bitmap first lets the fractions, taken from the mirrored
            // display, index it directly.
            matrix.setScale(info.flipHorizontal ? -1 : 1, info.flipVertical ? -1 : 1);
            Bitmap mirrored = info.flipHorizontal || info.flipVertical
                    ? Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true) : source;
            // Fractions become pixels, clamped at zero and to at least 1 px, e.g. 0.25..0.75
            // across 2000 px gives left 500, width 1000.
            int left = Math.max(0, Math.round(info.left * source.getWidth()));
            int top = Math.max(0, Math.round(info.top * source.getHeight()));
            int width = Math.max(1, Math.min(source.getWidth() - left, Math.round((info.right - info.left) * source.getWidth())));
            int height = Math.max(1, Math.min(source.getHeight() - top, Math.round((info.bottom - info.top) * source.getHeight())));
            final Bitmap result = Bitmap.createBitmap(mirrored, left, top, width, height);
            // The result is posted to the main thread, where cropping is cleared before the
            // callback runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                cropping = false;
                callback.onCropResult(result, info);
            });
        });
    }

    private void notifyChanged() {
        // Redraws and reports the frame size in bitmap pixels.
        invalidate();
        if (cropChangedListener != null) {
            cropChangedListener.onCropChanged(getCropWidth(), getCropHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.save();
        // Scaling by -1 about the image centre shows the bitmap mirrored in place while imageRect
        // stays the same.
        canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, imageRect.centerX(), imageRect.centerY());
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        canvas.restore();
        Path outside = new Path();
        // With EVEN_ODD the overlap of the two rects is left out, so only the image outside the
        // frame is darkened.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(cropRect, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(density);
        // The two inner lines each way split the frame into a 3x3 grid.
        for (int i = 1; i < 3; i++) {
            float x = cropRect.left + cropRect.width() * i / 3, y = cropRect.top + cropRect.height() * i / 3;
            canvas.drawLine(x, cropRect.top, x, cropRect.bottom, paint);
            canvas.drawLine(cropRect.left, y, cropRect.right, y, paint);
        }
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(cropRect, paint);
        paint.setStrokeWidth(4 * density);
        float c = 16 * density;
        // Each corner gets two strokes of length c pointing inward along its edges.
        for (float x : new float[]{cropRect.left, cropRect.right}) {
            for (float y : new float[]{cropRect.top, cropRect.bottom}) {
                canvas.drawLine(x, y, x + (x == cropRect.left ? c : -c), y, paint);
                canvas.drawLine(x, y, x, y + (y == cropRect.top ? c : -c), paint);
            }
        }
        String label = getCropWidth() + " × " + getCropHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density * getResources().getConfiguration().fontScale);
        float textWidth = paint.measureText(label);
        // The label sits 28 dp above the frame and is held at the view top when the frame is close
        // to it; labelRect is kept for the touch test.
        labelRect.set(cropRect.centerX() - textWidth / 2 - 8 * density, Math.max(0, cropRect.top - 28 * density),
                cropRect.centerX() + textWidth / 2 + 8 * density, Math.max(0, cropRect.top - 28 * density) + 22 * density);
        paint.setColor(0x99000000);
        canvas.drawRoundRect(labelRect, 11 * density, 11 * density, paint);
        paint.setColor(Color.WHITE);
        // Adding a third of the text size to the centre puts the baseline so the text sits roughly
        // centred in the pill.
        canvas.drawText(label, labelRect.centerX() - textWidth / 2, labelRect.centerY() + paint.getTextSize() / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture while there is no bitmap or a crop is running.
        if (bitmap == null || cropping) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = NONE;
                // A tap on the label opens the size dialog and returns false, so the rest of the
                // gesture is not followed.
                if (labelRect.contains(x, y)) {
                    if (sizeDialogCallback != null) {
                        sizeDialogCallback.showCustomSizeDialog();
                    }
                    return false;
                }
                // Only the distance to each edge line is tested; left wins over right and top over
                // bottom, and one of each makes a corner, e.g. near top-left gives LEFT | TOP.
                if (Math.abs(x - cropRect.left) < touchSlop) {
                    dragMode |= LEFT;
                } else if (Math.abs(x - cropRect.right) < touchSlop) {
                    dragMode |= RIGHT;
                }
                if (Math.abs(y - cropRect.top) < touchSlop) {
                    dragMode |= TOP;
                } else if (Math.abs(y - cropRect.bottom) < touchSlop) {
                    dragMode |= BOTTOM;
                }
                // Inside the frame away from the edges moves it; anywhere else leaves NONE and the
                // gesture is refused.
                if (dragMode == NONE && cropRect.contains(x, y)) {
                    dragMode = MOVE;
                }
                lastX = x;
                lastY = y;
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                // The delta since the previous event is applied, so each move builds on the last.
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            default:
                // Up, cancel and other actions end the drag.
                dragMode = NONE;
                return true;
        }
    }

    private void drag(float dx, float dy) {
        RectF rect = new RectF(cropRect);
        if (dragMode == MOVE) {
            // The delta is clamped so the frame stops at the image's edges, e.g. 10 px from the
            // right edge a dx of 30 moves it only 10.
            rect.offset(Math.max(imageRect.left - rect.left, Math.min(imageRect.right - rect.right, dx)),
                    Math.max(imageRect.top - rect.top, Math.min(imageRect.bottom - rect.bottom, dy)));
            cropRect.set(rect);
            notifyChanged();
            return;
        }
        if ((dragMode & LEFT) != 0) {
            // Each dragged edge stays inside the image and at least minSize from the opposite
            // edge.
            rect.left = Math.max(imageRect.left, Math.min(rect.right - minSize, rect.left + dx));
        } else if ((dragMode & RIGHT) != 0) {
            rect.right = Math.min(imageRect.right, Math.max(rect.left + minSize, rect.right + dx));
        }
        if ((dragMode & TOP) != 0) {
            rect.top = Math.max(imageRect.top, Math.min(rect.bottom - minSize, rect.top + dy));
        } else if ((dragMode & BOTTOM) != 0) {
            rect.bottom = Math.min(imageRect.bottom, Math.max(rect.top + minSize, rect.bottom + dy));
        }
        if (getAspectRatio() > 0) {
            // keep the ratio: refit to the dragged rect (a single edge sets the size), anchored at the fixed corner
            boolean sideX = (dragMode & (LEFT | RIGHT)) != 0, sideY = (dragMode & (TOP | BOTTOM)) != 0;
            // Float.MAX_VALUE leaves the undragged dimension open, so fitRect sizes it from the
            // dragged one, e.g. ratio 2 and a bottom-edge drag to height 300 gives width 600.
            RectF fitted = fitRect(rect.centerX(), rect.centerY(), sideY && !sideX ? Float.MAX_VALUE : rect.width(),
                    sideX && !sideY ? Float.MAX_VALUE : rect.height());
            // fitRect centres its result, so this offset pins the side opposite the dragged one
            // back in place.
            float ox = (dragMode & LEFT) != 0 ? rect.right - fitted.right : (dragMode & RIGHT) != 0 ? rect.left - fitted.left : 0;
            float oy = (dragMode & TOP) != 0 ? rect.bottom - fitted.bottom : (dragMode & BOTTOM) != 0 ? rect.top - fitted.top : 0;
            fitted.offset(ox, oy);
            // A fitted frame that is too small or leaves the image is dropped, and the frame keeps
            // its previous bounds.
            if (fitted.width() < minSize || fitted.height() < minSize || !imageRect.contains(fitted)) {
                return;
            }
            rect = fitted;
        }
        cropRect.set(rect);
        notifyChanged();
    }

    /**
     * Called with the frame size in bitmap pixels on every change, animation frames included.
     */
    public interface OnCropChangedListener {
        void onCropChanged(int width, int height);
    }

    public interface SizeDialogCallback {
        void showCustomSizeDialog();
    }

    /**
     * onCropStart runs synchronously inside crop; onCropResult comes later on the main thread.
     */
    public interface CropCallback {
        void onCropStart();

        void onCropResult(Bitmap result, CropInfo info);
    }

    /** Where the frame was, as fractions of the (mirrored) bitmap, and the mirroring. */
    public static class CropInfo implements Parcelable {
        public static final Creator<CropInfo> CREATOR = new Creator<CropInfo>() {
            @Override
            public CropInfo createFromParcel(Parcel in) {
                // Fields are read in the order writeToParcel writes them, the booleans as 1 or 0
                // ints.
                return new CropInfo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readInt() == 1, in.readInt() == 1);
            }

            @Override
            public CropInfo[] newArray(int size) {
                return new CropInfo[size];
            }
        };
        final float left;
        final float top;
        final float right;
        final float bottom;
        final boolean flipHorizontal;
        final boolean flipVertical;

        public CropInfo(float left, float top, float right, float bottom, boolean flipHorizontal, boolean flipVertical) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.flipHorizontal = flipHorizontal;
            this.flipVertical = flipVertical;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(left);
            dest.writeFloat(top);
            dest.writeFloat(right);
            dest.writeFloat(bottom);
            dest.writeInt(flipHorizontal ? 1 : 0);
            dest.writeInt(flipVertical ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
