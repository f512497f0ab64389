/*
 * Slides a content view under a header (id headerLayout) as vertical touch scrolls arrive, while
 * the header itself moves up only by the height of its headerCollapsiblePart child.
 * onDependentViewChanged captures weak references and both heights and places the content at the
 * header's full height; onNestedPreScroll then moves header and content by each scroll delta
 * within their limits.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ids.ResourceIds;

import java.lang.ref.WeakReference;

public class SearchHeaderLayoutBehavior extends CoordinatorLayout.Behavior<View>
    implements ValueAnimator.AnimatorUpdateListener {
  private WeakReference childRef;
  private WeakReference dependencyRef;
  /**
   * The content moves between 0 and this height; the header moves between 0 and minus
   * toolbarHeight.
   */
  private int dependencyHeight;
  private int toolbarHeight;
  private boolean scrollable = true;
  private boolean headerMoves = true;

  public SearchHeaderLayoutBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private View getDependencyView() {
    return dependencyRef != null ? (View) dependencyRef.get() : null;
  }

  private void setHeaderOffset(View view, int offset) {
    view.setTranslationY(offset);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    return dependency.getId() == ResourceIds.headerLayout;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    View dependencyView = getDependencyView();
    if (dependencyView != null) {
      int offset = (int) animation.getAnimatedValue();
      setHeaderOffset(dependencyView, offset);
    }
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    // Runs only when the header height changes, so the collapsible part's height is re-read
    // together with it.
    if (dependencyHeight != dependency.getHeight()) {
      dependencyRef = new WeakReference(dependency);
      childRef = new WeakReference(child);
      this.dependencyHeight = dependency.getHeight();
      toolbarHeight = dependency.findViewById(ResourceIds.headerCollapsiblePart).getHeight();
      child.setTranslationY(dependencyHeight);
    }
    return true;
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int dx, int dy, int[] consumed, int type) {
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    if (!scrollable) {
      consumed[1] = 0;
      return;
    }
    View dependency = getDependencyView();
    if (dependency == null) {
      return;
    }
    float minTranslation = -toolbarHeight;
    float headerTranslation = dependency.getTranslationY();
    float childTranslation = child.getTranslationY();
    // With header 200 and part 80: dy 50 from rest moves the header to -50 and the content to 150;
    // another dy 100 stops the header at -80 while the content reaches 50.
    if (dy > 0) {
      if ((headerTranslation - dy) < minTranslation) {
        headerTranslation = minTranslation;
      } else {
        headerTranslation = headerTranslation - dy;
      }
      if (headerMoves) {
        setHeaderOffset(dependency, (int) headerTranslation);
      }
      float scrollTop = childTranslation - dy;
      // If the content would pass 0, only its remaining distance is consumed and it rests at 0.
      if (scrollTop < 0) {
        dy = (int) childTranslation;
        scrollTop = 0;
      }
      consumed[1] = dy;
      child.setTranslationY(scrollTop);
    } else {
      if ((headerTranslation - dy) >= 0) {
        headerTranslation = 0;
      } else {
        headerTranslation = headerTranslation - dy;
      }
      if (headerMoves) {
        setHeaderOffset(dependency, (int) headerTranslation);
      }
      float scrollBottom = childTranslation - dy;
      // When the header moves, the content can return to the full header height; otherwise it
      // stops at the header height minus the part height. A clamped step reports nothing consumed.
      if (headerMoves) {
        if (scrollBottom > dependencyHeight) {
          scrollBottom = dependencyHeight;
          dy = 0;
        }
      } else {
        int maxScroll = dependencyHeight - toolbarHeight;
        if (scrollBottom > maxScroll) {
          scrollBottom = maxScroll;
          dy = 0;
        }
      }
      consumed[1] = dy;
      child.setTranslationY(scrollBottom);
    }
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      View directTargetChild, int nestedScrollAxes, int type) {
    // Bit 2 is the vertical axis; non-touch scrolls and a non-scrollable state are refused.
    return type == 0 && scrollable && (nestedScrollAxes & 2) != 0;
  }
}
