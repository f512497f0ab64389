/*
 * Slides a CoordinatorLayout child vertically with a nested-scrolling sibling, keeping
 * translationY between -scrollRange and 0. onNestedPreScroll moves the child up as content scrolls
 * up. onNestedScroll brings it back down with the scroll the sibling could not use. The end of a
 * fling posts settleRunnable, whose settle animates a part-way view back to 0, and starting a new
 * nested scroll cancels that animation.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class SearchScrollViewBehavior extends CoordinatorLayout.Behavior<View> implements ValueAnimator.AnimatorUpdateListener {

    private final Runnable settleRunnable = () -> settle();
    /**
     * The child captured in onLayoutChild; settle and onAnimationUpdate both act on it.
     */
    private View target;
    private final ValueAnimator animator;
    private int scrollRange;

    private void onTranslationChanged() {
    }

    /**
     * The animator is built once: 180 ms, linear, with each frame sent to onAnimationUpdate on
     * this object.
     */
    public SearchScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = new ValueAnimator();
        animator.setDuration(180);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    private void settle() {
        float translationY = target.getTranslationY();
        // Only a position strictly between 0 and this bound is animated back to 0.
        int maxTranslationY = -scrollRange;
        if (translationY != 0 && translationY != maxTranslationY) {
            animator.setIntValues((int) translationY, 0);
            animator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator va) {
        if (target != null) {
            int value = (int) (Integer) va.getAnimatedValue();
            target.setTranslationY(value);
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Normal layout runs first, then the frame is offset by scrollRange.
        parent.onLayoutChild(child, layoutDirection);
        target = child;
        ViewCompat.offsetTopAndBottom(child, scrollRange);
        return true;
    }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
            if (dy > 0) {//向上滚动
                float translationY = child.getTranslationY() - dy;
                float maxScroll = -scrollRange;
                if (translationY < maxScroll) {
                    child.setTranslationY(maxScroll);
                    // Reports only the distance actually moved. With translationY -10, dy 30 and
                    // scrollRange 20, the new value -40 is clamped to -20, so consumed is 10 and
                    // the sibling scrolls the other 20.
                    consumed[1] = (int) (dy - (maxScroll - translationY));
                } else {
                    child.setTranslationY(translationY);
                    consumed[1] = dy;
                }
                onTranslationChanged();
            }
        }


        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
            if (dyUnconsumed < 0) {
                // Subtracting the negative leftover moves the child down, capped at 0 just below;
                // consumed is left untouched.
                float translationY = child.getTranslationY() - dyUnconsumed;
                float minScroll = scrollRange;
                if (translationY > 0) {
                    translationY = 0;
                }
                if (translationY > minScroll) {
                    return;
                }
                child.setTranslationY(translationY);
                onTranslationChanged();
            }
        }


        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
            // Stops a running settle so the drag starts from the view's real position.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type) {
            // non-touch (fling) scroll
            if (type == 1) {
                // Type 1 is ViewCompat.TYPE_NON_TOUCH, so only the end of a fling schedules
                // settle. Settle checks the bounds again after the 10 ms delay.
                if (child.getTranslationY() != 0
                        && child.getTranslationY() != -scrollRange) {
                    coordinatorLayout.postDelayed(settleRunnable, 10);
                }
            }
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }
    }
