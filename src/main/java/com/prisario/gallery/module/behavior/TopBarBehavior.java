/*
 * Moves a top bar with nested scrolling in a CoordinatorLayout. Scrolls and flings change a
 * tracked translationY, which is kept between minus the child's height and 0 and applied through
 * one animator. While a Snackbar is present, scroll offsets are switched off and the bar returns
 * to 0; they are switched back on when the Snackbar is removed. Each dependency check also pushes
 * the Snackbar below the bar, using top padding on API 21 and later or top margin before that.
 */
package com.prisario.gallery.module.behavior;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.Snackbar;

public final class TopBarBehavior<V extends View> extends VerticalScrollingBehavior<V> {
    private static final Interpolator INTERPOLATOR = new android.view.animation.PathInterpolator(0.0F, 0.0F, 0.2F, 1.0F);
    /**
     * Chosen once per instance from the running API level; both strategies share
     * snackbarBaseHeight with this behavior.
     */
    private final OffsetStrategy offsetStrategy = Build.VERSION.SDK_INT >= 21 ? new PaddingOffsetStrategy()
            : new MarginOffsetStrategy();
    private ViewPropertyAnimatorCompat animator;
    /**
     * -1 means not yet measured; the first Snackbar seen sets it, and it is never read again.
     */
    private int snackbarBaseHeight = -1;
    private boolean offsetEnabled = true;
    private boolean translationReset = false;
    private boolean ignoreSnackbar;
    private int translationY;

    public TopBarBehavior() {
    }

    public TopBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void animateTo(V child, int to) {
        this.ensureAnimator(child);
        animator.translationY(to);
        animator.start();
    }

    /**
     * Creates the animator lazily, bound to the first child it sees. Later calls cancel any
     * running animation so the new target replaces it. A zero duration makes each move land at
     * once.
     */
    private void ensureAnimator(V child) {
        if (animator == null) {
            animator = ViewCompat.animate(child);
            animator.setDuration(0L);
            animator.setInterpolator(INTERPOLATOR);
        } else {
            animator.cancel();
        }
    }

    /**
     * Moves the offset by 1.5 times the delta. Example: height 100, offset 0, delta 40 gives -60,
     * and another 40 gives -120, which is clamped to -100. With direction -1, delta -40 from -100
     * gives -40, and any result above 0 becomes 0. Other directions change nothing.
     */
    private void updateOffset(V view, int direction, int deltaY) {
        if (!offsetEnabled) {
            return;
        }
        if (direction == 1) {
            translationY = (int) (translationY - deltaY * 1.5);
            if (translationY <= -view.getHeight()) translationY = -view.getHeight();
        } else if (direction == -1) {
            translationY = (int) (translationY - deltaY * 1.5);
            if (translationY >= 0) translationY = 0;
        } else {
            return;
        }

        this.animateTo(view, translationY);
    }

    private void onSnackbarChanged(View dependency, V child, boolean enabled) {
        if (ignoreSnackbar) {
            return;
        }
        if (dependency instanceof Snackbar.SnackbarLayout) {
            offsetEnabled = enabled;
            // translationReset lets the reset branch run at most once. Every later call animates
            // the child back to 0 instead.
            if (!translationReset && ViewCompat.getTranslationY(child) != 0) {
                ViewCompat.setTranslationY(child, 0);
                translationY = 0;
                translationReset = true;
            } else if (translationReset) {
                translationY = 0;
                animateTo(child, translationY);
            }
        }
    }

    @Override
    public void onScrollDirectional(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int[] consumed, int type) {
        // The type argument is passed on as the direction, so only type values 1 and -1 move the
        // bar.
        updateOffset((V) child, type, dyConsumed);
    }

    @Override
    protected boolean onFlingDirectional(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY, int direction) {
        // The fling velocity, cut to int, is used as the scroll delta, so a fling usually drives
        // the bar to a clamp.
        updateOffset((V) child, direction, (int) velocityY);
        return true;
    }

    @Override
    public void onScrollOffsetDirectional(CoordinatorLayout coordinatorLayout, View child, int dx, int dy, int type) {

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        // Runs for every dependency the layout asks about; the strategies themselves skip views
        // that are not Snackbars.
        offsetStrategy.adjustSnackbarOffset(parent, dependency, child);
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, V child, int layoutDirection) {
        return super.onLayoutChild(coordinatorLayout, child, layoutDirection);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        // A present or moving Snackbar turns scroll offsets off; onDependentViewRemoved passes
        // true to turn them back on.
        this.onSnackbarChanged(dependency, child, false);
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, V child, View dependency) {
        this.onSnackbarChanged(dependency, child, true);
        super.onDependentViewRemoved(parent, child, dependency);
    }

    private interface OffsetStrategy {
        void adjustSnackbarOffset(CoordinatorLayout cl, View dependency, View child);
    }

    private class PaddingOffsetStrategy implements OffsetStrategy {
        @Override
        public void adjustSnackbarOffset(CoordinatorLayout cl, View dependency, View child) {
            if (!ignoreSnackbar && dependency instanceof Snackbar.SnackbarLayout) {
                if (snackbarBaseHeight == -1) {
                    // Only the first measured height is kept, so repeated calls compute the same
                    // padding instead of building on a height that may already include it.
                    snackbarBaseHeight = dependency.getHeight();
                }
                int childTranslation = child.getMeasuredHeight();

                int paddingLeft = dependency.getPaddingLeft();
                // Example: base height 48 plus bar height 56 gives top padding 104.
                int paddingTop = snackbarBaseHeight + childTranslation;
                int paddingRight = dependency.getPaddingRight();
                int paddingBottom = dependency.getPaddingBottom();
                dependency.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    private class MarginOffsetStrategy implements OffsetStrategy {
        @Override
        public void adjustSnackbarOffset(CoordinatorLayout cl, View dependency, View child) {
            if (!ignoreSnackbar && dependency instanceof Snackbar.SnackbarLayout) {
                if (snackbarBaseHeight == -1) {
                    snackbarBaseHeight = dependency.getHeight();
                }

                int childTranslation = child.getMeasuredHeight();
                int layoutTranslation = (int) ViewCompat.getTranslationY(child);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dependency.getLayoutParams();
                // The bar's height minus its current translation, e.g. 56 - (-20) = 76.
                // bringToFront then draws the bar above the Snackbar.
                lp.topMargin = childTranslation - layoutTranslation;
                child.bringToFront();

                // Below API 19 the parent is asked to lay out and redraw so the margin and
                // ordering take effect.
                if (Build.VERSION.SDK_INT < 19) {
                    child.getParent().requestLayout();
                    ((View) child.getParent()).invalidate();
                }
            }
        }
    }
}
