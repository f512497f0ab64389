/*
 * Edits a blur mask over a photo and composites it two ways: onDraw previews it with a
 * quarter-size mask on a separate layer, and getResultBitmap blends every photo pixel at full
 * size. Touch gestures and setShapeType edit a copy of the current State, and undo and redo swap
 * whole State objects, so a state already on a stack is never changed afterwards. matrix maps
 * photo pixels to the view and inverse maps touches back, so shape positions and stroke paths are
 * kept in photo coordinates. Nothing draws or reacts to touch until setOriginalBitmap, and
 * getResultBitmap reads both bitmaps.
 */
package com.prisario.photoeditor.view.editor.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a blurred copy of a photo over the photo through a mask. Shape 0 keeps a round area sharp,
 * shape 1 a horizontal band (both moved by a drag and resized by a pinch); shape 2 blurs where the
 * finger paints, or unpaints in erase mode. Inverting swaps sharp and blurred parts; opacity
 * (0..100) weakens the blur. Each finished gesture is one undo step. While the preview shows, the
 * blurred part is tinted; setShowOriginal shows the untouched photo.
 */
public class BlurView extends View {
    /**
     * Soft edge width as a fraction of the photo's height: the mask rises from 0 to 1 over this
     * distance, centred on the shape's edge.
     */
    private static final float FEATHER = 0.08f;
    /**
     * Fits the photo into the view, centred (see updateMatrix); inverse takes touch points back
     * into photo pixels.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Earlier mask states, newest last; redoStack holds undone ones and any new step clears it.
     */
    private final List<State> undoStack = new ArrayList<>();
    private final List<State> redoStack = new ArrayList<>();
    private Bitmap original;
    private Bitmap blurred;
    /**
     * The mask being shown; edits work on a copy of it, so the object already pushed on a stack
     * stays as it was.
     */
    private State state = new State();
    /**
     * Blur strength in percent: the layer alpha on screen and the blend factor in getResultBitmap.
     */
    private int opacity = 100;
    private boolean inverted;
    private boolean eraseMode;
    private boolean preview;
    private boolean showOriginal;
    private int touchMode = 1;
    private HistoryListener historyListener;
    /**
     * The stroke painted by the current gesture, or null between gestures.
     */
    private Stroke stroke;
    /**
     * View coordinates of the previous touch event, turned into a move of the shape by a
     * single-finger drag.
     */
    private float lastX;
    private float lastY;
    /**
     * Distance between the first two fingers at the previous pinch event; 0 while no pinch has
     * started.
     */
    private float lastSpan;
    /**
     * The state from before the current gesture, pushed onto the undo stack when the gesture ends.
     */
    private State gestureStart;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHistoryListener(HistoryListener listener) {
        historyListener = listener;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        original = bitmap;
        updateMatrix();
        invalidate();
    }

    public void setBlurBitmap(Bitmap bitmap) {
        blurred = bitmap;
        invalidate();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        invalidate();
    }

    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
    }

    /** 0 ignores touches; any other value edits the mask. */
    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        invalidate();
    }

    public void showPreview() {
        preview = true;
        invalidate();
    }

    public void hidePreview() {
        preview = false;
        invalidate();
    }

    /** 0 round, 1 band, 2 painted. */
    public void setShapeType(int shapeType) {
        if (state.shape != shapeType) {
            // Pushing first and then copying keeps the recorded state unchanged; setting shape on
            // the old object would alter the undo entry as well.
            record();
            state = state.copy();
            state.shape = shapeType;
            invalidate();
        }
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            redoStack.add(state);
            state = undoStack.remove(undoStack.size() - 1);
            historyChanged();
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            undoStack.add(state);
            state = redoStack.remove(redoStack.size() - 1);
            historyChanged();
        }
    }

    private void record() {
        undoStack.add(state);
        redoStack.clear();
        historyChanged();
    }

    /**
     * Redraws and reports both stack sizes to the listener after every history change.
     */
    private void historyChanged() {
        invalidate();
        if (historyListener != null) {
            historyListener.onHistoryChanged(undoStack.size(), redoStack.size());
        }
    }

    /** How much blur (0..1) the pixel at (x, y), in fractions of the photo, gets from the shape. */
    private float shapeMask(float x, float y, float aspect) {
        float distance;
        if (state.shape == 0) {
            // dx is scaled by the aspect (width / height) so distances are in units of the photo's
            // height and the circle stays round on a non-square photo; size is then its radius.
            float dx = (x - state.centerX) * aspect, dy = y - state.centerY;
            distance = (float) Math.sqrt(dx * dx + dy * dy) - state.size;
        } else {
            // Band: only the vertical distance counts, so size is half the band's height.
            distance = Math.abs(y - state.centerY) - state.size;
        }
        // With size 0.2, a pixel 0.2 from the centre gets 0.5, one at 0.16 gets 0 and one at 0.24
        // gets 1: inside stays sharp, outside is blurred.
        return Math.max(0f, Math.min(1f, distance / FEATHER + 0.5f));
    }

    /** The photo with the blur applied through the mask, at the photo's size. */
    public Bitmap getResultBitmap() {
        int w = original.getWidth(), h = original.getHeight();
        // The blurred copy may be smaller than the photo; it is scaled up so both pixel arrays
        // line up index for index.
        Bitmap blur = blurred.getWidth() == w && blurred.getHeight() == h ? blurred : Bitmap.createScaledBitmap(blurred, w, h, true);
        int[] sharp = new int[w * h];
        int[] soft = new int[w * h];
        original.getPixels(sharp, 0, w, 0, 0, w, h);
        blur.getPixels(soft, 0, w, 0, 0, w, h);
        int[] painted = null;
        if (state.shape == 2) {
            Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Strokes are stored in photo pixels, so scale 1 draws them at full size; only their
            // alpha is read back as the mask.
            drawStrokes(new Canvas(mask), 1f);
            painted = new int[w * h];
            mask.getPixels(painted, 0, w, 0, 0, w, h);
        }
        float strength = opacity / 100f;
        float aspect = w / (float) h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                float m = painted != null ? (painted[i] >>> 24) / 255f : shapeMask(x / (float) w, y / (float) h, aspect);
                // Inverting flips the mask, then opacity scales it: at opacity 50 a fully blurred
                // pixel takes only half of the blurred colour.
                m = (inverted ? 1 - m : m) * strength;
                int a = sharp[i], b = soft[i];
                // Each colour channel moves from the sharp value toward the blurred one by m, and
                // the photo's alpha is kept: red 200 and 100 at m 0.5 gives 150.
                sharp[i] = (a & 0xff000000)
                        | ((int) (((a >> 16) & 0xff) + ((((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * m)) << 16)
                        | ((int) (((a >> 8) & 0xff) + ((((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * m)) << 8)
                        | (int) ((a & 0xff) + (((b & 0xff) - (a & 0xff)) * m));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(sharp, 0, w, 0, 0, w, h);
        return result;
    }

    /** The painted strokes, in photo pixels times scale, as an alpha mask. */
    private void drawStrokes(Canvas canvas, float scale) {
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.save();
        // Scaling the canvas lets the same photo-pixel paths fill a smaller mask, as onDraw does
        // with 0.25.
        canvas.scale(scale, scale);
        for (Stroke s : state.strokes) {
            // Erase strokes use CLEAR to wipe alpha laid down by earlier strokes, so stroke order
            // matters.
            strokePaint.setXfermode(s.erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            strokePaint.setStrokeWidth(s.width);
            canvas.drawPath(s.path, strokePaint);
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        // Without a photo or before layout there is nothing to fit; the matrix is set once
        // setOriginalBitmap or onSizeChanged calls again with both present.
        if (original == null || getWidth() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (original == null) {
            return;
        }
        canvas.save();
        // From here on drawing happens in photo pixels.
        canvas.concat(matrix);
        canvas.drawBitmap(original, 0, 0, paint);
        if (!showOriginal && blurred != null) {
            int w = original.getWidth(), h = original.getHeight();
            // The layer confines the mask's DST_IN or DST_OUT to the blurred copy; without it the
            // mask would also cut into the photo drawn below.
            int layer = canvas.saveLayer(0, 0, w, h, null);
            paint.setAlpha(255 * opacity / 100);
            canvas.drawBitmap(blurred, null, new RectF(0, 0, w, h), paint);
            if (preview) {
                // SRC_ATOP tints only where the blurred layer already has pixels.
                canvas.drawColor(0x66FF4081, PorterDuff.Mode.SRC_ATOP);
            }
            // Full alpha again, so the next frame draws the original photo opaque.
            paint.setAlpha(255);
            // The mask is built at a quarter of the photo's size and stretched back with bitmap
            // filtering: a 1000x800 photo gets a 250x200 mask, and Math.max keeps tiny photos from
            // a zero-size bitmap.
            Bitmap mask = Bitmap.createBitmap(Math.max(1, w / 4), Math.max(1, h / 4), Bitmap.Config.ARGB_8888);
            if (state.shape == 2) {
                drawStrokes(new Canvas(mask), 0.25f);
            } else {
                int[] pixels = new int[mask.getWidth() * mask.getHeight()];
                for (int y = 0; y < mask.getHeight(); y++) {
                    for (int x = 0; x < mask.getWidth(); x++) {
                        float m = shapeMask(x / (float) mask.getWidth(), y / (float) mask.getHeight(), w / (float) h);
                        // Mask strength becomes pixel alpha; colour bits stay zero.
                        pixels[y * mask.getWidth() + x] = ((int) (255 * m)) << 24;
                    }
                }
                mask.setPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
            }
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps the blurred layer where the mask is opaque, DST_OUT where it is clear,
            // which swaps sharp and blurred parts.
            maskPaint.setXfermode(new PorterDuffXfermode(inverted ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, new RectF(0, 0, w, h), maskPaint);
            canvas.restoreToCount(layer);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchMode == 0 || original == null) {
            return false;
        }
        // The touch in photo pixels; lastX and lastY stay in view coordinates and are mapped when
        // used.
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        int w = original.getWidth(), h = original.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The current state is set aside untouched and the gesture edits a copy, so undo
                // can return to it.
                gestureStart = state;
                state = state.copy();
                if (state.shape == 2) {
                    // The brush is 40 dp on screen; mapRadius(1) on the inverse gives photo pixels
                    // per view pixel, so at density 2 with the photo shown at half size the width
                    // is 160 photo pixels.
                    stroke = new Stroke(eraseMode, 40 * getResources().getDisplayMetrics().density * inverse.mapRadius(1f));
                    stroke.path.moveTo(point[0], point[1]);
                    state.strokes.add(stroke);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (state.shape == 2 && stroke != null) {
                    stroke.path.lineTo(point[0], point[1]);
                } else if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0) {
                        // Size follows the change in finger distance: 0.2 with the span growing
                        // from 100 to 150 becomes 0.3, kept within 0.02 and 1.
                        state.size = Math.max(0.02f, Math.min(1f, state.size * span / lastSpan));
                    }
                    lastSpan = span;
                } else {
                    // The previous point is mapped into photo pixels too, so the shift is divided
                    // by w or h into fractions; the centre stays inside the photo.
                    float[] last = {lastX, lastY};
                    inverse.mapPoints(last);
                    state.centerX = Math.max(0f, Math.min(1f, state.centerX + (point[0] - last[0]) / w));
                    state.centerY = Math.max(0f, Math.min(1f, state.centerY + (point[1] - last[1]) / h));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                lastSpan = 0;
                // Every finished or cancelled gesture pushes its starting state, even if nothing
                // moved; returning here skips the lastX update.
                undoStack.add(gestureStart);
                redoStack.clear();
                historyChanged();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays becomes the drag reference, so the shape does not jump
                // when one of two fingers lifts; if index 0 lifts, pointer 1 is read.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** The mask: its shape and the shape's place and size (fractions of the photo), or the strokes. */
    private static final class State {
        /**
         * 0 round, 1 band, 2 painted; centre and size are not used to draw a painted mask.
         */
        int shape;
        float centerX = 0.5f;
        float centerY = 0.5f;
        /**
         * Radius of the round shape or half height of the band, as a fraction of the photo's
         * height.
         */
        float size = 0.2f;
        List<Stroke> strokes = new ArrayList<>();

        State copy() {
            State copy = new State();
            copy.shape = shape;
            copy.centerX = centerX;
            copy.centerY = centerY;
            copy.size = size;
            // A new list, so a stroke added to the copy leaves the earlier state's strokes as they
            // were; the Stroke objects themselves are shared.
            copy.strokes = new ArrayList<>(strokes);
            return copy;
        }
    }

    private static final class Stroke {
        /**
         * Path and width are in photo pixels.
         */
        final Path path = new Path();
        final boolean erase;
        final float width;

        Stroke(boolean erase, float width) {
            this.erase = erase;
            this.width = width;
        }
    }

    /**
     * Called after each recorded step, undo, redo and finished gesture with the two stack sizes.
     */
    public interface HistoryListener {
        void onHistoryChanged(int undoCount, int redoCount);
    }
}
