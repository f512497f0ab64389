/*
 * Keeps a content view under a header view (id headerLayout) and lets vertical touch scrolls slide
 * both. The header's translation runs from 0 to minus its height and the content's from the header
 * height to 0, so the content's top tracks the header's bottom. onDependentViewChanged captures
 * weak references to both views and the header height; until then the methods that need the header
 * return early. setExpanded moves both views and animateHeader only the header, each with its own
 * lazily created 180 ms animator.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import behavior.HeaderOffsetListener;
import headerstate.HeaderStateListener;

import app.ids.ResourceIds;

import java.lang.ref.WeakReference;

public class HeaderLayoutBehavior extends CoordinatorLayout.Behavior<View>
    implements ValueAnimator.AnimatorUpdateListener {

  /**
   * Codes passed to the state listener from onNestedPreScroll.
   */
  public static int STATE_SCROLLING = 1;
  public static int STATE_EXPANDED = 2;
  public static int STATE_COLLAPSED = 0;
  private ValueAnimator animator;
  private ValueAnimator offsetAnimator;
  private int headerHeight;
  private HeaderStateListener listener;
  private HeaderOffsetListener offsetListener;
  /**
   * Weak references so the behavior does not keep the views alive; both are set together in
   * onDependentViewChanged.
   */
  private WeakReference childRef;
  private WeakReference dependencyRef;
  private boolean scrollable = true;
  private boolean enabled = true;

  public HeaderLayoutBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private View getChildView() {
    return childRef != null ? (View) childRef.get() : null;
  }

  private View getDependencyView() {
    return dependencyRef != null ? (View) dependencyRef.get() : null;
  }

  private void applyOffset(View view, int offset) {
    view.setTranslationY(offset);
    notifyOffset(offset);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void resetOffsets() {
    View dependencyView = getDependencyView();
    if (dependencyView != null) {
      dependencyView.setTranslationY(0f);
    }
    View childView = getChildView();
    // The content is left alone until a header height is known.
    if (childView != null && this.headerHeight > 0) {
      childView.setTranslationY(this.headerHeight);
    }
  }

  public void setExpanded(boolean canScrollUp, boolean animate) {
    // Assigned before the null check, so it takes effect even before the header is captured.
    scrollable = canScrollUp;
    View dependencyView = getDependencyView();
    if (dependencyView == null) {
      return;
    }
    int offset = (int) dependencyView.getTranslationY();
    // With headerHeight 150, false targets -150 and puts the content at 0; true targets 0 and puts
    // the content at 150.
    int target = canScrollUp ? 0 : -headerHeight;
    if (offset == target) {
      return;
    }
    if (animate) {
      if (offsetAnimator == null) {
        offsetAnimator = new ValueAnimator();
        offsetAnimator.setDuration(180L);
        // The listener is created once and looks up the current header view on each frame.
        offsetAnimator.addUpdateListener(animation -> {
          int value = (int) animation.getAnimatedValue();
          View view = getChildView();
          if (view != null) {
            view.setTranslationY(value + headerHeight);
          }
          View header = getDependencyView();
          if (header != null) {
            applyOffset(header, value);
          }
        });
      }
      offsetAnimator.setIntValues(offset, target);
      offsetAnimator.start();
    } else {
      View view = getChildView();
      if (view != null) {
        view.setTranslationY(target + headerHeight);
      }
      applyOffset(dependencyView, target);
    }
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void animateHeader(boolean visible, boolean animate) {
    View dependencyView = getDependencyView();
    if (dependencyView == null) {
      return;
    }
    int offset = (int) dependencyView.getTranslationY();
    int target = visible ? 0 : -headerHeight;
    if (offset == target) {
      return;
    }
    if (animate) {
      if (animator == null) {
        this.animator = new ValueAnimator();
        this.animator.setDuration(180L);
        this.animator.addUpdateListener(this);
      }
      this.animator.setIntValues(offset, target);
      // Tells the listener the destination through onOffsetChanged before the first frame; each
      // frame then reports again through applyOffset.
      dispatchOffset(target, true);
      this.animator.start();
    } else {
      applyOffset(dependencyView, target);
    }
  }

  public void setListener(HeaderStateListener listener) {
    this.listener = listener;
  }

  public void setOffsetListener(HeaderOffsetListener offsetListener) {
    this.offsetListener = offsetListener;
  }

  /**
   * Sends the same value to both callbacks, whereas dispatchOffset picks one.
   */
  public void notifyOffset(float offset) {
    if (offsetListener != null) {
      offsetListener.onOffsetChanged(offset);
      offsetListener.onScroll(offset);
    }
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    return dependency.getId() == ResourceIds.headerLayout;
  }

  public void dispatchOffset(float offset, boolean animate) {
    if (offsetListener != null) {
      if (animate) {
        offsetListener.onOffsetChanged(offset);
      } else {
        offsetListener.onScroll(offset);
      }
    }
  }

  public void setScrollable(boolean scrollable) {
    this.scrollable = scrollable;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    View dependencyView = getDependencyView();
    if (dependencyView != null) {
      int offset = (int) animation.getAnimatedValue();
      applyOffset(dependencyView, offset);
    }
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    // Acts only when the header height changes, starting from 0, so the first sized layout
    // captures the views; a later change puts the content back at the new height.
    if (headerHeight != dependency.getHeight()) {
      dependencyRef = new WeakReference(dependency);
      childRef = new WeakReference(child);
      this.headerHeight = dependency.getHeight();
      child.setTranslationY(headerHeight);
      notifyOffset(headerHeight);
    }
    return true;
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int dx, int dy, int[] consumed, int type) {
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    if (!scrollable) {
      // A non-scrollable header consumes nothing, leaving the whole scroll to the content.
      consumed[1] = 0;
      return;
    }
    View dependency = getDependencyView();
    if (dependency == null) {
      return;
    }
    float minTranslation = -headerHeight;
    float headerTranslation = dependency.getTranslationY();
    float childTranslation = child.getTranslationY();
    float childOffset;
    if (dy > 0) {
      // Upward: header and content each move by dy, the header stopping at minus its height and
      // the content at 0; if the content hits 0 only its remaining distance is consumed. With
      // height 150, header -100, content 50, dy 80: header goes to -150, content to 0, and 50 of
      // 80 is consumed.
      if ((headerTranslation - dy) < minTranslation) {
        headerTranslation = minTranslation;
      } else {
        headerTranslation = headerTranslation - dy;
      }
      applyOffset(dependency, (int) headerTranslation);
      childOffset = childTranslation - dy;
      if (childOffset < 0) {
        dy = (int) childTranslation;
        childOffset = 0;
      }
    } else {
      // Downward: the header stops at 0 and the content at the header height; once the content
      // clamps, nothing is reported as consumed.
      if ((headerTranslation - dy) >= 0) {
        headerTranslation = 0;
      } else {
        headerTranslation = headerTranslation - dy;
      }
      applyOffset(dependency, (int) headerTranslation);
      childOffset = childTranslation - dy;
      if (childOffset > headerHeight) {
        childOffset = headerHeight;
        dy = 0;
      }
    }
    consumed[1] = dy;
    child.setTranslationY(childOffset);
    // The offset listener hears twice per step: once with the header offset inside applyOffset,
    // once here with the content offset.
    notifyOffset(childOffset);
    if (listener != null) {
      // Content at the header height reports STATE_COLLAPSED and content at 0 reports
      // STATE_EXPANDED; with a zero headerHeight, 0 reports expanded.
      if (headerHeight > 0 && childOffset == headerHeight) {
        listener.onStateChanged(STATE_COLLAPSED);
      } else if (childOffset == 0) {
        listener.onStateChanged(STATE_EXPANDED);
      } else {
        listener.onStateChanged(STATE_SCROLLING);
      }
    }
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      View directTargetChild, int nestedScrollAxes, int type) {
    // Touch scrolls only, so non-touch steps never reach onNestedPreScroll.
    return (type == 0 && scrollable && (nestedScrollAxes & 2) != 0);
  }

  @Override
  public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int type) {
    super.onStopNestedScroll(coordinatorLayout, child, target, type);
  }
}
