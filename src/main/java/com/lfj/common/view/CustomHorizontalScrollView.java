package com.lfj.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that jumps to either end, and glides back to the start after a delay
 * (the tool bars show their hidden tools once that way).
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToStart() {
        scrollTo(0, getScrollY());
    }

    public void scrollToEnd() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        scrollTo(child == null ? 0 : Math.max(0, child.getWidth() - getWidth()), getScrollY());
    }

    /** Scrolls smoothly back to the start after delayMillis. */
    public void smoothScrollToStart(long delayMillis) {
        postDelayed(() -> smoothScrollTo(0, getScrollY()), delayMillis);
    }
}
