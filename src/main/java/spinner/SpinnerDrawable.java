package spinner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Draws one frame of a looping spinner animation into renderBounds. A repeating 1333 ms animator
 * passes its progress (0..1) to updateAngles and asks the host drawable to redraw; subclasses
 * draw the state. Default size 56 x 56 dp.
 */
public abstract class SpinnerDrawable {
    private static final long DURATION = 1333;

    protected float width;
    protected float height;
    protected float borderWidth;
    protected final Rect renderBounds = new Rect();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private Drawable.Callback callback;

    protected SpinnerDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        width = 56 * density;
        height = 56 * density;
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            updateAngles((float) animation.getAnimatedValue());
            if (callback != null) {
                callback.invalidateDrawable(null);
            }
        });
    }

    protected abstract void draw(Canvas canvas);

    /** Moves the drawing to this point (0..1) of the animation cycle. */
    protected abstract void updateAngles(float progress);

    protected abstract void setAlpha(int alpha);

    protected abstract void setColorFilter(ColorFilter colorFilter);

    /** Back to the first frame. */
    protected abstract void reset();

    protected void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    void setBounds(Rect bounds) {
        renderBounds.set(bounds);
    }

    void start() {
        reset();
        animator.start();
    }

    void stop() {
        animator.cancel();
        reset();
    }

    boolean isRunning() {
        return animator.isRunning();
    }
}
