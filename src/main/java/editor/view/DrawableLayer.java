/*
 * Wraps a Drawable as a layer drawn under the layer matrix, and saves or restores its placement as
 * a file path plus the nine matrix values.
 */
package editor.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import s9.LayerState;

public class DrawableLayer extends tb.BaseLayer {
    private Drawable drawable;
    private String filePath;

    public DrawableLayer(Drawable drawable, String filePath) {
        this.drawable = drawable;
        this.filePath = filePath;
        initBounds();
        initMatrix();
    }


    /**
     * Ignored; getAlpha always reports full opacity.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    public LayerState exportState() {
        LayerState exportedState = new LayerState();
        exportedState.setPath(this.filePath);
        // A graphics Matrix has nine values, copied here so the state holds the whole transform.
        float[] values = new float[9];
        getMatrix().getValues(values);
        exportedState.setMatrixValues(values);
        return exportedState;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void restoreState(LayerState state) {
        // Only the matrix is restored; the state's path is not read and the drawable stays the
        // same.
        getMatrix().setValues(state.getMatrixValues());
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.save();
        canvas.concat(getMatrix());
        // Bounds are set on every draw so the drawable fills getBounds in layer space before the
        // matrix applies.
        this.drawable.setBounds(getBounds());
        this.drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getAlpha() {
        return 255;
    }


    @Override
    public Object getContent() {
        return this.drawable;
    }

    @Override
    public int getHeight() {
        // A Drawable with no intrinsic size reports -1 here.
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public int getWidth() {
        return this.drawable.getIntrinsicWidth();
    }
}
