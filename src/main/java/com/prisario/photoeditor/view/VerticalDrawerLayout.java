/*
 * A frame layout with two children: the first fills the layout, and the second is a 400 dp drawer
 * at the bottom that slides up by as much as 200 dp. offset is the shared position state, 0 when
 * collapsed and drawerRange when open. onLayout places the drawer from offset, and both the
 * ViewDragHelper callbacks and the Scroller collapse animation write it and request layout. Touch
 * interception decides who owns a gesture: a down outside the open drawer collapses it, and an
 * attached RecyclerView keeps its own scrolls unless it is at its top.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

public class VerticalDrawerLayout extends FrameLayout {

    private int drawerHeight;
    /**
     * How far the drawer travels; it is also the offset value that means fully open.
     */
    private int drawerRange;
    private int offset;
    /**
     * offset as a fraction of drawerRange, from 0 to 1; it decides which way a release without
     * velocity settles.
     */
    private float slideOffset;
    private View drawerView;
    private ViewDragHelper dragHelper;
    private View topView;
    /**
     * True while the Scroller collapse runs, so onTouchEvent stops feeding events to the drag
     * helper.
     */
    private boolean autoScrolling;
    private Scroller scroller;
    private RecyclerView recyclerView;


    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        scroller = new Scroller(getContext());
        drawerHeight = DensityUtils.dp2px(getContext(), 400);
        drawerRange = DensityUtils.dp2px(getContext(), 200);
    }

    /**
     * Uses the same top and bottom formulas as onLayout; only y is checked and x is ignored.
     */
    private boolean isTouchInDrawer(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int top = getHeight() - (drawerHeight - drawerRange) - offset;
        int bottom = getHeight() + drawerRange - offset;
        return y >= top && y <= bottom;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
        if (scroller.computeScrollOffset()) {
            // The scroller runs y from 0 to drawerRange, so offset falls from open to collapsed.
            // Example: a range of 200 px and currY 50 give offset 150.
            offset = drawerRange - scroller.getCurrY();
            invalidate();
            // A new layout pass is needed because onLayout derives the drawer's position from
            // offset.
            requestLayout();
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs at least two children in XML order: the first is sized to match the parent, and
        // the second gets drawerHeight.
        topView = getChildAt(0);
        drawerView = getChildAt(1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        topView.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) drawerView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = drawerHeight;
        drawerView.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // Always take care of the touch gesture being complete.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the scroll.
            dragHelper.cancel();
            return false; // Do not intercept touch event, let the child handle it
        }

        // Cleared at the start of each intercepted event. Once a down returns true below,
        // interception stops for that gesture, so the flag stays set until the next gesture
        // begins.
        autoScrolling = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                boolean isTouchInDrawer = isTouchInDrawer(drawerView, ev.getX(), ev.getY());
                if (!isTouchInDrawer) {
                    // A touch outside the open drawer collapses it
                    if (offset == drawerRange) {
                        autoScrolling = true;
                        // Scrolls y from 0 to drawerRange over 500 ms, which computeScroll turns
                        // into offset falling to 0.
                        scroller.startScroll(0, 0, 0, drawerRange, 500);
                        invalidate();
                        return true;
                    }
                }
            }
        }
        // While the drawer is open, a down event is only intercepted when the list is scrolled to its top
        boolean original = action == MotionEvent.ACTION_DOWN && recyclerView != null;
        if (original) {
            if (offset == drawerRange) {
                return recyclerView.computeVerticalScrollOffset() == 0 ? dragHelper.shouldInterceptTouchEvent(ev) : false;
            } else {
                return dragHelper.shouldInterceptTouchEvent(ev);
            }
        } else {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        topView.layout(0, 0, right - left, bottom - top);
        // Example: a height of 1000 px, drawerHeight 400 and range 200 place the drawer from 800
        // to 1200 when collapsed and from 600 to 1000 when open.
        drawerView.layout(0, (bottom - top) - (drawerHeight - drawerRange) - offset, right - left, (bottom - top) + drawerRange - offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!autoScrolling) {
            dragHelper.processTouchEvent(event);
        }
        // Always consumes the event, so the helper keeps receiving the rest of the gesture.
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == drawerView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The allowed tops run from getHeight() - drawerHeight, which is open, to that value
            // plus drawerRange, which is collapsed.
            int topBound = getHeight() - drawerHeight;
            int bottomBound = getHeight() - drawerHeight + drawerRange;
            return Math.min(Math.max(top, topBound), bottomBound);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return drawerRange;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Inverts the layout formula: a top at the collapsed bound gives offset 0, and a top
            // at the open bound gives drawerRange.
            offset = getHeight() - drawerHeight + drawerRange - top;
            slideOffset = offset / (float) drawerRange;
            requestLayout();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = getHeight() - drawerHeight;
            // A downward fling, or a release without velocity while less than half open, collapses
            // the drawer; every other release opens it. Example: range 200 and offset 80 give
            // slideOffset 0.4, which collapses.
            if (yvel > 0 || (yvel == 0 && slideOffset < 0.5f)) {
                top += drawerRange;
            }
            // The settle animation then advances in computeScroll through continueSettling.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            invalidate();
        }
    }
}
