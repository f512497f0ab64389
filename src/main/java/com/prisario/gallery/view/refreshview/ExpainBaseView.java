/*
 * Lets the user pull a GalleryRecyclerView past its top edge, or past its bottom edge when
 * fromBottom is set, to reveal a header or footer made by a subclass. onInterceptTouchEvent takes
 * over the gesture once the list can scroll no further in the pull direction. onTouchEvent then
 * calls dragBy, which grows the edge view by half the finger travel and moves the list with it. On
 * release, finishDrag animates to collapsed or to headerSize. The touch handlers and animator
 * listeners share expandState, currentHeight and fromBottom. setRecyclerView must be called before
 * any touch, and bottomView exists only after onFinishInflate.
 */
package com.prisario.gallery.view.refreshview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.lb.library.DisplayUtil;

public abstract class ExpainBaseView extends FrameLayout {

    /**
     * EXPANDING is set while a drag has pushed currentHeight below zero, against the pull
     * direction; a release from there collapses, and any other release expands.
     */
    protected static final int STATE_COLLAPSED = 0;
    protected static final int STATE_EXPANDING = 1;
    protected static final int STATE_EXPANDED = 2;
    private boolean fromBottom;

    protected View topView;
    protected View bottomView;
    /**
     * 30 dp in pixels: the height an expanded edge view settles at.
     */
    protected int headerSize;
    /**
     * Signed drag offset in pixels; it can go negative while the edge view's height stays clamped
     * at zero.
     */
    protected int currentHeight;
    protected int expandState = STATE_COLLAPSED;

    /**
     * Raw screen Y of the last handled event, shared by both touch methods.
     */
    private int lastTouchY;
    private boolean interceptEnabled = true;

    protected GalleryRecyclerView recyclerView;
    protected ObjectAnimator downAnimator, upAnimator;
    private final int touchSlop;

    public ExpainBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        headerSize = DisplayUtil.dpToPx(getContext(), 30f);
        // Both steps need headerSize, and downAnimator targets topView, so this order matters.
        addTopView();
        initAnimators();
    }

    private void updateState() {
        if (currentHeight < 0) {
            if (expandState == STATE_EXPANDING) {
                return;
            }
            setState(STATE_EXPANDING);
        } else {
            if (expandState == STATE_EXPANDED) {
                return;
            }
            setState(STATE_EXPANDED);
        }
    }

    /**
     * Half the finger travel is applied, and nothing happens while either animation runs. Example
     * from the top, starting at 0: dy = 40 gives currentHeight 20, a 20 px header and the list
     * moved 20 px down. From the bottom the sign flips, so an upward move of dy = -40 also gives
     * 20, with the list moved 20 px up.
     */
    private void dragBy(float dy) {
        if (downAnimator.isRunning() || upAnimator.isRunning()) {
            return;
        }
        View v;
        LayoutParams layoutParams;
        if (fromBottom) {
            layoutParams = (LayoutParams) bottomView.getLayoutParams();
            currentHeight = (int) (currentHeight - dy * 0.5);
            layoutParams.height = Math.max(currentHeight, 0);
            updateState();
            recyclerView.setTranslationY(-currentHeight);
            v = bottomView;
        } else {
            layoutParams = (LayoutParams) topView.getLayoutParams();
            currentHeight = (int) (currentHeight + dy * 0.5);
            layoutParams.height = Math.max(currentHeight, 0);
            updateState();
            recyclerView.setTranslationY(currentHeight);
            v = topView;
        }
        v.setLayoutParams(layoutParams);
        invalidate();
    }

    private void initAnimators() {
        downAnimator = ObjectAnimator.ofFloat(topView, "ypx", 0, 1f);
        downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                LayoutParams layoutParams = (LayoutParams) topView.getLayoutParams();
                // Each frame reads the height left by the previous frame. When collapsed, the
                // height loses value times itself and reaches 0 when value reaches 1. When
                // expanded, it moves toward headerSize: 150 px with headerSize 90 becomes 120 at
                // value 0.5, and a height below headerSize grows instead.
                switch (expandState) {
                    case STATE_COLLAPSED:
                        layoutParams.height = layoutParams.height - (int) (value * layoutParams.height);
                        break;
                    case STATE_EXPANDED:
                        layoutParams.height = layoutParams.height - (int) (value * (layoutParams.height - headerSize));
                        break;
                }
                recyclerView.setTranslationY(layoutParams.height);
                topView.setLayoutParams(layoutParams);
                // At zero the view is fully reset; otherwise currentHeight is zeroed so that a
                // later drag measures from zero.
                if (layoutParams.height == 0) {
                    reset();
                } else {
                    currentHeight = 0;
                }
            }
        });
        // Runs from 1 to 0, so 1f - value plays the role that value plays above, and the footer
        // shrinks the same way.
        upAnimator = ObjectAnimator.ofFloat(bottomView, "ypx", 1f, 0);
        upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                LayoutParams layoutParams = (LayoutParams) bottomView.getLayoutParams();
                switch (expandState) {
                    case STATE_COLLAPSED:
                        layoutParams.height = layoutParams.height - (int) ((1f - value) * layoutParams.height);
                        break;
                    case STATE_EXPANDED:
                        layoutParams.height = layoutParams.height - (int) ((1f - value) * (layoutParams.height - headerSize));
                        break;
                }
                recyclerView.setTranslationY(-layoutParams.height);
                bottomView.setLayoutParams(layoutParams);
                if (layoutParams.height == 0) {
                    reset();
                } else {
                    currentHeight = 0;
                }
            }
        });
    }

    private void addTopView() {
        topView = createTopView();
        LayoutParams topViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerSize);
        // The header starts hidden at zero height; headerSize only fills the initial params.
        topViewParams.height = 0;
        addView(topView, topViewParams);
        currentHeight = 0;
    }

    private void finishDrag() {
        if (downAnimator.isRunning() | upAnimator.isRunning()) {
            return;
        }
        int duration;
        int nextState;
        // EXPANDING collapses over 500 ms; any other state expands to headerSize over 300 ms.
        if (expandState == STATE_EXPANDING) {
            duration = 500;
            nextState = STATE_COLLAPSED;
        } else {
            duration = 300;
            nextState = STATE_EXPANDED;
        }
        animateTo(duration, nextState);
    }

    /**
     * True when the list sits at its bottom edge (fromBottom) or its top edge, which is when a
     * pull should start dragging.
     */
    public boolean canScrollFurther() {
        return fromBottom ? !recyclerView.canScrollVertically(1) : !recyclerView.canScrollVertically(-1);
    }

    protected abstract View createBottomView();

    /**
     * Called from the constructor, before the subclass's field initializers and constructor body
     * run; createBottomView runs later, from onFinishInflate.
     */
    protected abstract View createTopView();

    protected void animateTo(int duration, int nextState) {
        // The state is set first because the listener switches on it every frame; if the matching
        // animator is already running, it keeps going and picks up the new target.
        expandState = nextState;
        if (fromBottom && !upAnimator.isRunning()) {
            upAnimator.start();
            upAnimator.setDuration(duration);
        } else if (!fromBottom && !downAnimator.isRunning()) {
            downAnimator.start();
            downAnimator.setDuration(duration);
        }
    }

    public void postCollapse() {
        // Posting on the calling thread's looper delays the collapse until the current event has
        // been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                animateTo(300, STATE_COLLAPSED);
            }
        });
    }

    protected void reset() {
        this.expandState = STATE_COLLAPSED;
        // Only the view for the current edge is zeroed.
        View view = fromBottom ? bottomView : topView;
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        currentHeight = 0;
        layoutParams.height = currentHeight;
        view.setLayoutParams(layoutParams);
        invalidate();
    }

    public void setRecyclerView(GalleryRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setInterceptEnabled(boolean yes) {
        this.interceptEnabled = yes;
        // Either value also schedules a collapse.
        postCollapse();
    }

    protected void setState(int state) {
        this.expandState = state;
    }

    public void setFromBottom(boolean flag) {
        // Both edge views are zeroed so that switching edges leaves neither one showing;
        // bottomView must already exist, so call this after inflation.
        fromBottom = flag;

        currentHeight = 0;
        LayoutParams l = (LayoutParams) bottomView.getLayoutParams();
        l.height = currentHeight;
        bottomView.setLayoutParams(l);

        l = (LayoutParams) topView.getLayoutParams();
        l.height = currentHeight;
        topView.setLayoutParams(l);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bottomView = createBottomView();
        LayoutParams bottomViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerSize);
        bottomViewParams.gravity = Gravity.BOTTOM;
        bottomViewParams.height = 0;
        // Added after the inflated children, while topView was added before them in the
        // constructor.
        addView(bottomView, bottomViewParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptEnabled) {
            return false;
        }
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop are ignored without updating lastTouchY, so the slop
                // counts from the last accepted point.
                if (Math.abs(y - lastTouchY) < touchSlop) {
                    return false;
                }
                if (fromBottom) {
                    if (y < lastTouchY && canScrollFurther()) {
                        // Returning here skips the lastTouchY update, so the first dragBy covers
                        // all travel since that point.
                        return true;
                    } else if (expandState == STATE_EXPANDED) {
                        postCollapse();
                    }
                } else {
                    if (y > lastTouchY && canScrollFurther()) {
                        return true;
                    } else if (expandState == STATE_EXPANDED) {
                        // While expanded, a move that does not start a drag schedules a collapse.
                        postCollapse();
                    }
                }
                break;
            default:
                // Other actions pass through without updating lastTouchY; ACTION_DOWN falls to the
                // update below.
                return false;
        }
        lastTouchY = y;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // No break: a move falls into the ACTION_DOWN case, so lastTouchY is updated after
                // each step.
                dragBy(y - lastTouchY);
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                finishDrag();
                return true;
            default:
                // Every event is consumed so that this view keeps receiving the gesture.
                return true;
        }
        lastTouchY = y;
        return true;
    }
}
