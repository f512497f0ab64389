/*
 * Paints brush strokes over a bitmap that is scaled to fit and centred in the view. Touches are
 * mapped through the inverse of the fit matrix, so each Stroke keeps its path and width in bitmap
 * coordinates, and onDraw replays the strokes under the forward matrix. A stroke starts on
 * ACTION_DOWN, grows on moves, and on up or cancel joins the list; a copy of the list is then
 * pushed to PenManager. getResultBitmap replays the same strokes onto a full-size copy of the
 * bitmap.
 */
package com.lfj.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pen.PenConfig;
import pen.PenManager;
import shader.EffectShader;

/**
 * Brush painting over a bitmap shown fitted in the view. Each stroke paints with what the shader
 * gave when it began, at the pen's size; strokes are kept in the bitmap's coordinates, and each finished
 * stroke is recorded in PenManager, whose states restoreState shows again.
 */
public class DrawView extends View {
    /**
     * Maps bitmap coordinates to the view; inverse maps touches back, and updateMatrix sets both.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * PenManager gets copies of this list and restoreState copies back, so a recorded state is
     * never the list new strokes are added to.
     */
    private List<Stroke> strokes = new ArrayList<>();
    private Bitmap bitmap;
    private PenConfig penConfig = new PenConfig();
    private EffectShader shader;
    /**
     * Starts false, so touches are ignored until editing is switched on.
     */
    private boolean editEnabled;
    private Stroke current;
    private float lastX;
    private float lastY;

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditEnabled(boolean enabled) {
        editEnabled = enabled;
    }

    public void setPenConfig(PenConfig config) {
        penConfig = config;
    }

    public void setShader(EffectShader shader) {
        this.shader = shader;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap drops every stroke; states already in PenManager are not touched.
        strokes = new ArrayList<>();
        updateMatrix();
        invalidate();
    }

    /** Shows a drawing state recorded in PenManager (null: no strokes). */
    @SuppressWarnings("unchecked")
    public void restoreState(Object state) {
        // The state must be a List of Stroke as pushed by onTouchEvent, or the cast fails when the
        // list is drawn.
        strokes = state == null ? new ArrayList<>() : new ArrayList<>((List<Stroke>) state);
        invalidate();
    }

    /** The bitmap with every stroke painted on it, at the bitmap's size. */
    public Bitmap getResultBitmap() {
        // Drawing on a mutable copy leaves the shown bitmap unchanged; the strokes are already in
        // bitmap coordinates, so no matrix is needed, and a stroke still in progress is left out.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawStrokes(new Canvas(result), strokes);
        return result;
    }

    private void drawStrokes(Canvas canvas, List<Stroke> list) {
        for (Stroke stroke : list) {
            // A fresh Paint for each stroke carries that stroke's own width, shader and flags.
            Paint paint = new Paint();
            paint.setAntiAlias(stroke.antiAlias);
            paint.setDither(stroke.dither);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(stroke.width);
            paint.setShader(stroke.shader);
            canvas.drawPath(stroke.path, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // CENTER keeps the proportions and centres the bitmap, e.g. 2000x1000 in 1080x1920 scales
        // by 0.54 and sits 690 px down.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        drawStrokes(canvas, strokes);
        // The stroke in progress is drawn over the finished ones.
        if (current != null) {
            List<Stroke> drawing = new ArrayList<>();
            drawing.add(current);
            drawStrokes(canvas, drawing);
        }
        canvas.restore();
        // The cursor is drawn after restore, in view coordinates at the last touch, with the pen
        // size as its diameter.
        if (current != null) {
            cursorPaint.setStyle(Paint.Style.STROKE);
            cursorPaint.setColor(0xFFFFFFFF);
            cursorPaint.setAlpha((int) (255 * penConfig.getAlphaRatio()));
            canvas.drawCircle(lastX, lastY, penConfig.getSize() / 2, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editEnabled || bitmap == null || shader == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pen size is in view pixels and is converted to bitmap pixels, e.g. 40 at
                // scale 0.54 gives about 74; the shader is made from the bitmap as it is now.
                current = new Stroke(shader.createShader(bitmap), penConfig.getSize() * inverse.mapRadius(1f), penConfig.isAntiAlias(), penConfig.isDither());
                current.path.moveTo(point[0], point[1]);
                // A lone moveTo draws nothing, so this tiny segment makes a tap leave a round dot.
                current.path.lineTo(point[0] + 0.1f, point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves shorter than getStrokeScale view pixels are skipped without updating lastX
                // and lastY, so small moves add up until one passes the threshold.
                if (current != null && Math.hypot(event.getX() - lastX, event.getY() - lastY) >= penConfig.getStrokeScale()) {
                    current.path.lineTo(point[0], point[1]);
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    strokes.add(current);
                    current = null;
                    // The copy is taken after adding, so this state includes the new stroke and
                    // later strokes don't change it.
                    PenManager.getInstance().push(new ArrayList<>(strokes));
                }
                invalidate();
                return true;
            default:
                return true;
        }
        // Kept in view coordinates for the cursor and the spacing test.
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }

    /** One brush stroke, in bitmap coordinates. */
    private static final class Stroke {
        final Path path = new Path();
        final Shader shader;
        final float width;
        final boolean antiAlias;
        final boolean dither;

        Stroke(Shader shader, float width, boolean antiAlias, boolean dither) {
            this.shader = shader;
            this.width = width;
            this.antiAlias = antiAlias;
            this.dither = dither;
        }
    }
}
