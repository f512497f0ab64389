/*
 * Abstract base that turns nested scroll and fling events into callbacks tagged with a direction,
 * leaving the reaction to subclasses. Pre-scroll deltas accumulate in preScrollY and set
 * flingDirection, while unconsumed deltas accumulate in totalScrollY and set scrollDirection. A
 * fling overwrites flingDirection from its velocity. These overrides use the signatures without a
 * type argument, which the default typed methods of CoordinatorLayout.Behavior forward only for
 * touch scrolls.
 */
package com.prisario.gallery.module.behavior;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowInsetsCompat;

public abstract class VerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

	/**
	 * Running sum of dyUnconsumed since the last sign change, paired with scrollDirection.
	 */
	private int totalScrollY = 0;
	private int preScrollY = 0;

	/**
	 * Both directions stay 0 until the first reversal or fling, because a reset only happens when
	 * a delta opposes a non-zero sum.
	 */
	private int scrollDirection = 0;
	private int flingDirection = 0;

	public VerticalScrollingBehavior() {
	}

	public VerticalScrollingBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public abstract void onScrollDirectional(CoordinatorLayout coordinatorLayout, View child, View target,
			int dx, int dy, int[] consumed, int scrollDirection);


	protected abstract boolean onFlingDirectional(CoordinatorLayout coordinatorLayout, View child, View target,
			float velocityX, float velocityY, int scrollDirection);

	@Override
	public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child, WindowInsetsCompat insets) {
		return super.onApplyWindowInsets(coordinatorLayout, child, insets);
	}

	@Override
	public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target,
			float velocityX, float velocityY, boolean consumed) {
		super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
		// Any non-positive velocity, including 0, counts as -1.
		flingDirection = velocityY > 0f ? 1 : -1;
		return onFlingDirectional(coordinatorLayout, child, target, velocityX, velocityY, flingDirection);
	}

	@Override
	public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target,
			float velocityX, float velocityY) {
		return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
		//resets the direction of scrolling
		if (dy > 0 && preScrollY < 0) {
			// A delta against the accumulated sum restarts it and flips the direction. From
			// preScrollY -15, dy 5 resets the sum to 0, sets 1, then sums to 5. From preScrollY 0,
			// dy 5 only sums and leaves the direction unchanged.
			preScrollY = 0;
			flingDirection = 1;
		} else if (dy < 0 && preScrollY > 0) {
			preScrollY = 0;
			flingDirection = -1;
		}
		preScrollY += dy;
		// The direction passed is flingDirection, so a preceding fling can set it.
		onScrollDirectional(coordinatorLayout, child, target, dx, dy, consumed, flingDirection);
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target,
			int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		//resets the direction of scrolling
		if (dyUnconsumed > 0 && totalScrollY < 0) {
			// Same reset rule as the pre-scroll path, applied to the leftover the target could not
			// scroll.
			totalScrollY = 0;
			scrollDirection = 1;
		} else if (dyUnconsumed < 0 && totalScrollY > 0) {
			totalScrollY = 0;
			scrollDirection = -1;
		}
		totalScrollY += dyUnconsumed;
		// Subclasses get this call's consumed delta but the running sum of unconsumed deltas.
		onScrollOffsetDirectional(coordinatorLayout, child, scrollDirection, dyConsumed, totalScrollY);
	}

	public abstract void onScrollOffsetDirectional(CoordinatorLayout coordinatorLayout, View child,
			int scrollDirection, int dyConsumed, int totalScrollY);

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
			View target, int nestedScrollAxes) {
		// Accepts any nested scroll that includes the vertical axis.
		return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
			View target, int nestedScrollAxes) {
		super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
	}

	@Override
	public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
		return super.onSaveInstanceState(parent, child);
	}

	@Override
	public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
		super.onStopNestedScroll(coordinatorLayout, child, target);
	}

}
