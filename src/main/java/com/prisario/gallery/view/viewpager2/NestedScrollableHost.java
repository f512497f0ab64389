/*
 * Lets a scrollable child sit inside a ViewPager2 and decides, for each gesture, whether the child
 * or the pager gets it. Each intercepted event walks up the parents to the nearest ViewPager2 and
 * reads its orientation. If the first child can scroll either way along that axis, a down event
 * tells the parents not to intercept. Later move events compare the distance from the stored down
 * point against the touch slop, then either hand the gesture back to the parents or keep it for
 * the child. downX and downY carry the down position from the down event to the move events.
 */
package com.prisario.gallery.view.viewpager2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

public class NestedScrollableHost extends FrameLayout {
    private final int touchSlop;
    private float downY;
    private float downX;

    public NestedScrollableHost(Context context, AttributeSet attr) {
        super(context, attr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private boolean canScrollChild(int orientation, float direction) {
        // Negates the sign so a positive finger movement (right or down) asks whether the content
        // can scroll back toward its start. For example, direction 30 gives delta -1, and a
        // direction of 0 gives delta 0.
        int delta = -(int) Math.signum(direction);
        View child = getChildView();
        if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
            return child != null && child.canScrollHorizontally(delta);
        } else if (orientation == ViewPager2.ORIENTATION_VERTICAL) {
            return child != null && child.canScrollVertically(delta);
        } else {
            return false;
        }
    }

    /**
     * Only the first child is checked; with no children every scroll check returns false.
     */
    private View getChildView() {
        if (getChildCount() > 0) {
            return getChildAt(0);
        }
        return null;
    }

    /**
     * Recursion stops at the first ViewPager2 ancestor, or returns null once a parent is not a
     * View, such as the view root.
     */
    private ViewPager2 findViewPager(ViewParent parent) {
        if (parent instanceof View) {
            View view = (View) parent;
            if (view instanceof ViewPager2) {
                return (ViewPager2) view;
            } else {
                return findViewPager(view.getParent());
            }
        } else {
            return null;
        }
    }

    private void handleTouchEvent(MotionEvent event) {
        ViewPager2 viewPager = findViewPager(getParent());
        if (viewPager != null) {
            int orientation = viewPager.getOrientation();
            // If the child cannot scroll either way, for example because its content fits, the
            // method returns without touching the parents, so the pager behaves as usual.
            boolean canScroll = canScrollChild(orientation, -1.0f) || canScrollChild(orientation, 1.0f);
            if (!canScroll) return;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                // Claims the gesture at once so the pager cannot take it before its direction is
                // known.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                boolean scrollPageHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL;
                // Halving the distance along the pager's axis makes a gesture count as
                // perpendicular unless it is more than twice as long along that axis. For a
                // horizontal pager with dx=40 and dy=25, scaleX is 20 and scaleY is 25, so the
                // gesture counts as perpendicular.
                float scaleX = Math.abs(dx) * (scrollPageHorizontal ? .5f : 1f);
                float scaleY = Math.abs(dy) * (scrollPageHorizontal ? 1f : .5f);
                if (scaleX > touchSlop || scaleY > touchSlop) {
                    if (scrollPageHorizontal == (scaleY > scaleX)) {
                        // On the cross axis, the parents may intercept again.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        // Along the pager's axis, the child keeps the gesture only while it can
                        // still scroll that way; at its edge the pager takes over.
                        getParent().requestDisallowInterceptTouchEvent(canScrollChild(orientation, scrollPageHorizontal ? dx : dy));
                    }
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleTouchEvent(event);
        // The handler only changes the parents' interception and never consumes events itself.
        return super.onInterceptTouchEvent(event);
    }
}
