package com.prisario.gallery.view.expandview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import media.album.photo.gallery.R;

/**
 * Wraps the photo timeline. Pulling the list past its start edge (the top, or the bottom when
 * the list is shown from its end, see showBottom) reveals a strip with the number of photos and
 * videos; the strip grows with half the finger travel. Released past the strip's height it stays
 * until the list is moved back, otherwise it folds away.
 */
public class ExpandLayout extends FrameLayout {
    private final TextView topView;
    private final TextView bottomView;
    private final int stripHeight;
    private final int touchSlop;
    private View childView;
    private boolean expandEnabled = true;
    private boolean fromBottom;
    private int height;
    private float lastY;
    private boolean dragging;
    private ValueAnimator animator;

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        stripHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        topView = createStrip(Gravity.TOP);
        bottomView = createStrip(Gravity.BOTTOM);
    }

    private TextView createStrip(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.gravity = gravity;
        addView(view, lp);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated children come after the strips; the strips go back on top of them.
        topView.bringToFront();
        bottomView.bringToFront();
    }

    /** The view that scrolls (the list); it is moved aside while a strip shows. */
    public void setChildView(View view) {
        childView = view;
    }

    public void setExpandEnabled(boolean enabled) {
        expandEnabled = enabled;
        if (!enabled) {
            animateTo(0);
        }
    }

    public void setCounts(int photoCount, int videoCount) {
        String text = getContext().getString(R.string.expand_media_count, photoCount, videoCount);
        topView.setText(text);
        bottomView.setText(text);
    }

    /** True when the list starts at its bottom (reverse order): the strip is pulled up from there. */
    public void showBottom(boolean bottom) {
        if (fromBottom != bottom) {
            setHeight(0);
            fromBottom = bottom;
        }
    }

    /** Folds the strip away at once, e.g. after a configuration change. */
    public void regainView() {
        if (animator != null) {
            animator.cancel();
        }
        setHeight(0);
    }

    private boolean atEdge() {
        return childView != null && !childView.canScrollVertically(fromBottom ? 1 : -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!expandEnabled || childView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) < touchSlop) {
                    return false;
                }
                boolean towardEdge = fromBottom ? dy < 0 : dy > 0;
                if (towardEdge && atEdge()) {
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                if (!towardEdge && height > 0) {
                    animateTo(0);
                }
                lastY = ev.getY();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                setHeight(Math.max(0, height + (int) ((fromBottom ? -dy : dy) * 0.5f)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                animateTo(height >= stripHeight ? stripHeight : 0);
                return true;
            default:
                return true;
        }
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (height == target) {
            return;
        }
        animator = ValueAnimator.ofInt(height, target);
        animator.setDuration(target == 0 ? 300 : 200);
        animator.addUpdateListener(a -> setHeight((int) a.getAnimatedValue()));
        animator.start();
    }

    private void setHeight(int h) {
        height = h;
        TextView strip = fromBottom ? bottomView : topView;
        LayoutParams lp = (LayoutParams) strip.getLayoutParams();
        lp.height = h;
        strip.setLayoutParams(lp);
        if (childView != null) {
            childView.setTranslationY(fromBottom ? -h : h);
        }
    }
}
