/*
 * Slides a content view up by as much as the collapsible bar's height while content scrolls up,
 * and snaps it fully up or down afterwards. onLayoutChild places it below the topBar and
 * collapsible bar and sizes it to fill the space under the topBar; the nested-scroll callbacks
 * keep its translation between -scrollRange and 0, and a settle posted 50 ms after each stop
 * animates over 180 ms to the nearer end.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.ids.ResourceIds;

public class CleanScrollViewBehavior extends CoordinatorLayout.Behavior<View>
    implements ValueAnimator.AnimatorUpdateListener {

  /**
   * Kept in a field so the same instance can be removed when a new scroll starts.
   */
  private final Runnable settleRunnable = () -> settle();
  private final ValueAnimator animator;
  private View child;
  /**
   * Collapsible bar height, re-read on each layout.
   */
  private int scrollRange;

  public CleanScrollViewBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
    animator = new ValueAnimator();
    animator.setDuration(180);
    animator.setInterpolator(new LinearInterpolator());
    animator.addUpdateListener(this);
  }

  private void notifyOffsetChanged() {
  }

  private void settle() {
    float translationY = child.getTranslationY();
    if (translationY != 0 && translationY != -scrollRange) {
      // Midpoint split: with scrollRange 120, -70 snaps to -120 and -50 back to 0.
      int target = translationY <= -scrollRange / 2f ? -scrollRange : 0;
      animator.setIntValues((int) translationY, target);
      animator.start();
    }
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    if (child != null) {
      int translationY = (int) animation.getAnimatedValue();
      child.setTranslationY(translationY);
    }
  }

  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
    parent.onLayoutChild(child, layoutDirection);
    View header = parent.findViewById(ResourceIds.topBar);
    View childView = parent.findViewById(ResourceIds.collapsibleBar);
    this.child = child;
    scrollRange = childView.getHeight();
    // The parent has just laid the view out, so this offset starts from a fresh position on each
    // pass instead of accumulating.
    ViewCompat.offsetTopAndBottom(child, header.getHeight() + childView.getHeight());
    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
    // Excludes only the topBar, so the view still reaches the bottom when translated up by the
    // collapsible bar's height.
    int childHeight = parent.getHeight() - header.getHeight();
    if (layoutParams.height != childHeight) {
      layoutParams.height = parent.getHeight() - header.getHeight();
      child.setLayoutParams(layoutParams);
    }
    return true;
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int dx, int dy, int[] consumed, int type) {
    if (dy > 0) {
      // A running snap is stopped so the scroll controls the position.
      if (animator.isRunning()) {
        animator.cancel();
      }
      float translationY = child.getTranslationY() - dy;
      if (translationY < -scrollRange) {
        child.setTranslationY(-scrollRange);
        // Only the part that fits is consumed: range 120, translation -100, dy 30 stops at -120
        // and consumes 20, leaving 10 for the content.
        consumed[1] = (int) (dy - (-scrollRange - translationY));
      } else {
        child.setTranslationY(translationY);
        consumed[1] = dy;
      }
      notifyOffsetChanged();
    }
  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
      int[] consumed) {
    // Negative unconsumed scroll means the content is pulled past its top; that remainder brings
    // the view back down, capped at 0.
    if (dyUnconsumed < 0) {
      if (animator.isRunning() && type == 0) {
        animator.cancel();
      }
      float translationY = child.getTranslationY() - dyUnconsumed;
      if (translationY > 0) {
        translationY = 0;
      }
      if (translationY <= scrollRange) {
        child.setTranslationY(translationY);
        notifyOffsetChanged();
      }
    }
  }

  @Override
  public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int type) {
    coordinatorLayout.postDelayed(settleRunnable, 50);
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      View directTargetChild, int nestedScrollAxes, int type) {
    boolean accepted = (nestedScrollAxes & 2) != 0;
    if (accepted) {
      // Drops a pending snap so a follow-up gesture continues from the current position.
      coordinatorLayout.removeCallbacks(settleRunnable);
    }
    return accepted;
  }
}
