/*
 * Slides a bottom view between shown (offset 0) and hidden (offset equal to its height) in
 * response to vertical nested scrolls, then snaps it to one end. Upward content scroll pulls it
 * toward shown, unconsumed downward scroll pushes it toward hidden, and settle picks an end and
 * runs an 80 ms animator whose frames drive offset, translation and state. State codes: 3 shown, 4
 * hidden, 2 animating between, 1 dragged by touch.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BottomViewBehavior extends CoordinatorLayout.Behavior<View>
    implements ValueAnimator.AnimatorUpdateListener {
  private final ValueAnimator animator;
  private int offset;
  private int hiddenOffset;
  /**
   * Starts at 4, so the first layout places the view hidden.
   */
  private int state = 4;
  /**
   * Last end the view rested at; settle uses it to pick thresholds.
   */
  private int settledState = 4;
  /**
   * Vertical fling velocity from onNestedPreFling; cleared whenever an animation starts.
   */
  private float velocity;
  private boolean enabled = true;
  private View child;
  private StateChangeListener stateListener;

  public BottomViewBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
    animator = new ValueAnimator();
    animator.setDuration(80L);
    animator.setInterpolator(new LinearInterpolator());
    animator.addUpdateListener(this);
  }

  private void settle() {
    if (offset == 0) {
      velocity = 0;
      updateState();
      return;
    } else if (offset == hiddenOffset) {
      velocity = 0;
      updateState();
      return;
    } else if (velocity < -1000) {
      animator.setIntValues(offset, hiddenOffset);
    } else if (velocity > 1000) {
      animator.setIntValues(offset, 0);
    } else if (settledState == 3 && offset >= hiddenOffset * 0.25) {
      animator.setIntValues(offset, hiddenOffset);
    } else if (settledState == 3 && offset < hiddenOffset * 0.25) {
      animator.setIntValues(offset, 0);
    } else if (settledState == 4 && offset <= hiddenOffset * 0.75) {
      animator.setIntValues(offset, 0);
    } else {
      animator.setIntValues(offset, hiddenOffset);
    }
    velocity = 0;
    animator.start();
  }

  /**
   * settledState always follows the ends. state changes only when it differs, and the listener
   * then fires if one is set.
   */
  private void updateState() {
    if (offset == 0) {
      if (state != 3) {
        state = 3;
        if (stateListener != null) {
          stateListener.onStateChanged(state);
        }
      }
      settledState = 3;
    } else if (offset == hiddenOffset) {
      if (state != 4) {
        state = 4;
        if (stateListener != null) {
          stateListener.onStateChanged(state);
        }
      }
      settledState = 4;
    } else {
      if (state != 2) {
        state = 2;
        if (stateListener != null) {
          stateListener.onStateChanged(state);
        }
      }
    }
  }

  public void hide() {
    if (animator != null) {
      animator.setIntValues(offset, hiddenOffset);
      velocity = 0;
      animator.start();
    }
  }

  public void show() {
    if (animator != null) {
      animator.setIntValues(offset, 0);
      velocity = 0;
      animator.start();
    }
  }

  public boolean isExpanded() {
    return offset == 0;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setStateListener(StateChangeListener stateListener) {
    this.stateListener = stateListener;
  }

  public int getState() {
    return state;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    if (child != null) {
      // updateState turns intermediate frames into state 2 and the final frame into 3 or 4.
      offset = (int) animation.getAnimatedValue();
      child.setTranslationY(offset);
      updateState();
    }
  }

  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
    // After the parent's layout, a rested state re-applies its translation so a height change
    // keeps a hidden view fully hidden; states 1 and 2 keep the current offset.
    parent.onLayoutChild(child, layoutDirection);
    this.child = child;
    hiddenOffset = child.getHeight();
    if (state == 3) {
      offset = 0;
      this.child.setTranslationY(0);
    } else if (state == 4) {
      offset = hiddenOffset;
      this.child.setTranslationY(offset);
    }
    return true;
  }

  @Override
  public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target,
      float velocityX, float velocityY) {
    // Only records velocity for the next settle; returning false leaves the fling to the scrolling
    // view.
    velocity = velocityY;
    return false;
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int dx, int dy, int[] consumed, int type) {
    if (!enabled) {
      super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
      return;
    }
    // Only upward content scroll is handled; it moves the view toward shown.
    if (dy > 0) {
      // Non-touch steps (type 1) do not drag the view; they start a snap unless one is already
      // animating.
      if (type == 1) {
        if (state != 2) {
          settle();
        }
        return;
      }
      if (state == 3 || state == 4 || state == 1) {
        // State becomes 1 only when a listener is set; without one it stays 3 or 4 while dragged.
        if (stateListener != null && state != 1) {
          state = 1;
          stateListener.onStateChanged(state);
        }
        // Consumed only when the result stays in range: offset 200 with dy 30 gives 170 and
        // consumes 30, while offset 10 with dy 30 clamps to 0 and leaves the whole scroll to the
        // content.
        offset -= dy;
        if (offset > hiddenOffset) {
          offset = hiddenOffset;
        } else if (offset < 0) {
          offset = 0;
        } else {
          consumed[1] = dy;
        }
        child.setTranslationY(offset);
      }
    }
  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
      int[] consumed) {
    // Touch scroll the content could not use downward moves the view toward hidden; none of it is
    // reported as consumed.
    if (dyUnconsumed < 0 && type == 0) {
      if (state == 3 || state == 4 || state == 1) {
        if (stateListener != null && state != 1) {
          state = 1;
          stateListener.onStateChanged(state);
        }
        offset -= dyUnconsumed;
        if (offset > hiddenOffset) {
          offset = hiddenOffset;
        }
        if (offset < 0) {
          offset = 0;
        }
        child.setTranslationY(offset);
      }
    }
  }

  @Override
  public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int type) {
    // No snap while already animating (state 2) or after non-touch scrolls.
    if (enabled && type == 0 && state != 2) {
      settle();
    }
    super.onStopNestedScroll(coordinatorLayout, child, target, type);
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      View directTargetChild, int nestedScrollAxes, int type) {
    // Bit 2 is the vertical axis, so only vertical nested scrolls are accepted.
    return (nestedScrollAxes & 2) != 0;
  }

  public interface StateChangeListener {
    void onStateChanged(int state);
  }
}
