/*
 * Moves a bottom bar vertically as nested scrolls and flings arrive through the directional
 * callbacks, and coordinates it with a Snackbar. Scroll and fling amounts both go through
 * applyScrollDelta, which accumulates them in translation and applies the result with one reused
 * zero-duration animator, so each change lands at once. When a Snackbar is a dependency,
 * layoutDependsOn pads it by the bar's height, scrolling pauses while it changes and resumes when
 * it is removed, and updateSnackbarOffset resets or pushes the bar.
 */
package com.prisario.gallery.module.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.Snackbar;


public final class BottomBarBehavior<V extends View>
    extends VerticalScrollingBehavior<V> {
  private static final Interpolator interpolator = new android.view.animation.PathInterpolator(0.0F, 0.0F, 0.2F, 1.0F);
  private final DependentViewCallback paddingUpdater =
      new PaddingUpdater();
  /**
   * Accumulated offset in pixels; applyScrollDelta clamps it at 0 when moving toward shown and at
   * the view height when moving toward hidden.
   */
  private int translation;
  private ViewPropertyAnimatorCompat animator;
  private boolean hidden = false;
  /**
   * -1 means the Snackbar's own height has not been captured yet.
   */
  private int bottomPadding = -1;
  private boolean scrollEnabled = true;
  private boolean snackbarMoved = false;

  public BottomBarBehavior() {
  }

  public BottomBarBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void translateTo(View view, int y) {
    prepareAnimator(view);
    animator.translationY(y).start();
  }

  /**
   * The animator is bound to the first view passed in; later calls cancel the running step before
   * a new target is set.
   */
  private void prepareAnimator(View view) {
    if (animator == null) {
      animator = ViewCompat.animate(view);
      animator.setDuration(0L);
      animator.setInterpolator(interpolator);
    } else {
      animator.cancel();
    }
  }

  // Direction -1 clamps the bar at fully shown, direction 1 at fully hidden.
  private void applyScrollDelta(View view, int multiplier, int dy) {
    if (scrollEnabled) {
      if (multiplier == -1) {
        // Deltas are scaled by 1.5 and the compound assignment truncates to int: translation 10
        // plus dy 7 gives 20.5, stored as 20.
        translation += dy * 1.5;
        if (translation <= 0) {
          translation = 0;
          hidden = false;
        }
        translateTo(view, translation);
      } else if (multiplier == 1) {
        translation += dy * 1.5;
        if (translation >= view.getHeight()) {
          translation = view.getHeight();
          hidden = true;
        }
        translateTo(view, translation);
      }
    }
  }

  /**
   * The flag becomes scrollEnabled: false while the Snackbar changes, true once it is removed. The
   * first call that finds the bar translated snaps it to 0 and sets snackbarMoved; each later call
   * sets translation to minus the bar height and animates there.
   */
  private void updateSnackbarOffset(View dependency, View child, boolean snackbarTypeChecked) {
    if (dependency instanceof Snackbar.SnackbarLayout) {
      scrollEnabled = snackbarTypeChecked;
      if (!snackbarMoved && ViewCompat.getTranslationY(child) != 0) {
        ViewCompat.setTranslationY(child, 0f);
        translation = 0;
        hidden = false;
        snackbarMoved = true;
      } else if (snackbarMoved) {
        hidden = true;
        translation = -child.getHeight();
        translateTo(child, translation);
      }
    }
  }

  @Override
  public void onScrollDirectional(CoordinatorLayout coordinatorLayout,
      View bottomFabContainer, View directTargetChild, int dx, int dy,
      int[] consumed, int scrollDirection) {
    applyScrollDelta(bottomFabContainer, scrollDirection, dy);
  }

  @Override
  protected boolean onFlingDirectional(CoordinatorLayout coordinatorLayout, View child,
      View target, float velocityX, float velocityY,
      int scrollDirection) {
    // Velocity is used as a pixel delta, so 3000 adds 4500, which reaches the clamp in one step
    // for any bar shorter than that.
    applyScrollDelta(child, scrollDirection, (int) velocityY);
    return true;
  }

  @Override
  public void onScrollOffsetDirectional(CoordinatorLayout coordinatorLayout,
      View bottomFabContainer, int unconsumed, int type, int dyUnconsumed) {
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    // Runs for every candidate view on each dependency check; only Snackbar layouts are padded.
    paddingUpdater.applyPadding(parent, dependency, child);
    return dependency instanceof Snackbar.SnackbarLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    updateSnackbarOffset(dependency, child, false);
    return super.onDependentViewChanged(parent, (V) child, dependency);
  }

  @Override
  public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
    updateSnackbarOffset(dependency, child, true);
    super.onDependentViewRemoved(parent, (V) child, dependency);
  }

  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
    return super.onLayoutChild(parent, child, layoutDirection);
  }

  private interface DependentViewCallback {
    void applyPadding(CoordinatorLayout parent, View dependency, View child);
  }

  private class PaddingUpdater implements DependentViewCallback {
    @Override
    public void applyPadding(CoordinatorLayout parent, View dependency, View child) {
      if (dependency instanceof Snackbar.SnackbarLayout) {
        // The first height seen is kept for every later Snackbar, so padding does not stack: a 48
        // px Snackbar under a 56 px bar keeps bottom padding 104.
        if (bottomPadding == -1) {
          bottomPadding = dependency.getHeight();
        }
        int targetPadding = bottomPadding + child.getMeasuredHeight();
        dependency.setPadding(dependency.getPaddingLeft(), dependency.getPaddingTop(),
            dependency.getPaddingRight(), targetPadding);
      }
    }
  }
}
