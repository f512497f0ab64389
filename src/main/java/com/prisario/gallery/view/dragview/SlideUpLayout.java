package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical drags on the viewer: dragging down moves the content with the finger, fades the
 * background and the chrome views, and past a quarter of the height dismisses (otherwise it springs
 * back); a fling or drag upward past a sixth of the height asks for the item's details.
 */
public class SlideUpLayout extends FrameLayout {
    public interface Callback {
        void onDismiss();

        void onShowInfo();
    }

    private final List<View> chromeViews = new ArrayList<>();
    private final int touchSlop;
    private Callback callback;
    private View background;
    private View content;
    private float downX, downY;
    private boolean dragging;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** background fades while content follows the finger. */
    public void setViews(View background, View content) {
        this.background = background;
        this.content = content;
    }

    public void addChromeView(View view) {
        chromeViews.add(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                // Only a mostly vertical move with a single finger is taken from the pager.
                if (ev.getPointerCount() == 1 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dy > 0) {
                    follow(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int height = Math.max(getHeight(), 1);
                if (dy > height / 4f && callback != null) {
                    follow(0);
                    callback.onDismiss();
                } else {
                    if (-dy > height / 6f && callback != null) {
                        callback.onShowInfo();
                    }
                    follow(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void follow(float dy) {
        float fraction = 1f - Math.min(1f, dy / Math.max(getHeight(), 1));
        if (content != null) {
            content.setTranslationY(dy);
            content.setScaleX(0.5f + fraction / 2);
            content.setScaleY(0.5f + fraction / 2);
        }
        if (background != null) {
            background.setAlpha(fraction);
        }
        for (View view : chromeViews) {
            view.setAlpha(dy > 0 ? 0f : 1f);
        }
    }
}
