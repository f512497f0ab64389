package tb;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A layer of the sticker view: content of getWidth x getHeight placed by its matrix. Its size on
 * screen is kept between minSize and maxSize. An edit (of the opacity) can be started, then
 * applied or cancelled, which restores the opacity it started from.
 */
public abstract class BaseLayer {
    protected float minSize;
    protected float maxSize = Float.MAX_VALUE;
    private final Matrix matrix = new Matrix();
    private final Rect bounds = new Rect();
    private int editAlpha = -1;

    protected void initBounds() {
        bounds.set(0, 0, getWidth(), getHeight());
    }

    protected void initMatrix() {
        matrix.reset();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Matrix getInverseMatrix() {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return inverse;
    }

    public Rect getBounds() {
        return bounds;
    }

    /** The centre of the content, on screen. */
    public PointF getCenter() {
        float[] point = {bounds.exactCenterX(), bounds.exactCenterY()};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** True when the screen point (x, y) falls on the content. */
    public boolean contains(float x, float y) {
        float[] point = {x, y};
        getInverseMatrix().mapPoints(point);
        return bounds.contains((int) point[0], (int) point[1]);
    }

    /** Scales about the centre, as far as the on-screen size stays within minSize..maxSize. */
    public void scale(float factor) {
        RectF mapped = new RectF(bounds);
        matrix.mapRect(mapped);
        float size = Math.max(mapped.width(), mapped.height()) * factor;
        if (size < minSize || size > maxSize) {
            return;
        }
        PointF center = getCenter();
        matrix.postScale(factor, factor, center.x, center.y);
    }

    public void startEdit() {
        editAlpha = getAlpha();
    }

    public void applyEdit() {
        editAlpha = -1;
    }

    public void cancelEdit() {
        if (editAlpha >= 0) {
            setAlpha(editAlpha);
            editAlpha = -1;
        }
    }

    public abstract void setAlpha(int alpha);

    public abstract int getAlpha();

    /** Draws the layer on a canvas of the view's size. */
    public abstract void draw(Canvas canvas, int width, int height);

    public abstract Object getContent();

    public abstract int getWidth();

    public abstract int getHeight();
}
