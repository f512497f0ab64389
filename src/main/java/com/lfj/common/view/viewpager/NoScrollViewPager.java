/*
 * Pager whose swiping can be switched off and whose one-argument page changes can jump without
 * animation. Both flags start true, so it behaves as a plain ViewPager until a setter is called.
 */
package com.lfj.common.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping and page-change animation can be turned off. */
public class NoScrollViewPager extends ViewPager {
    private boolean scrollEnabled = true;
    private boolean smoothScrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setSmoothScrollEnabled(boolean enabled) {
        smoothScrollEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this one-argument form reads the flag; callers of setCurrentItem(item, smooth)
        // still choose the animation themselves.
        super.setCurrentItem(item, smoothScrollEnabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, super is not called and false is returned, so the pager neither
        // intercepts nor handles drags and its children still get the touches.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }
}
