/*
 * Hosts a SpinnerDrawable as an ordinary Drawable. Redraw and scheduling requests from the
 * renderer are passed on as this drawable's own, and size changes are copied into the renderer.
 * Alpha, colour filter, start and stop are all handed to the renderer.
 */
package spinner;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/** The Drawable that shows a SpinnerDrawable and runs its animation (start/stop). */
public class SpinnerAnimation extends Drawable implements Animatable {
    private final SpinnerDrawable renderer;

    public SpinnerAnimation(SpinnerDrawable renderer) {
        this.renderer = renderer;
        // The renderer's animator calls invalidateDrawable on every frame; this callback turns
        // that into invalidateSelf, so the host view redraws.
        renderer.setCallback(new Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                unscheduleSelf(what);
            }
        });
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The renderer draws into its own renderBounds, so every bounds change is copied there.
        renderer.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!getBounds().isEmpty()) {
            renderer.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        renderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        renderer.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The renderer's float size is truncated: 56 dp at density 2.75 gives 154.
        return (int) renderer.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) renderer.height;
    }

    @Override
    public void start() {
        renderer.start();
    }

    @Override
    public void stop() {
        renderer.stop();
    }

    @Override
    public boolean isRunning() {
        return renderer.isRunning();
    }
}
