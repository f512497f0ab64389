/*
 * Hosts one IndicatorNavigator as its only child, filling the frame, and passes page scroll and
 * selection calls on to it; calls made before setNavigator are dropped.
 */
package com.prisario.gallery.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import navigator.IndicatorNavigator;

/** Shows an IndicatorNavigator and passes it the pager's moves (see IndicatorHelper.bind). */
public class MagicIndicator extends FrameLayout {
    /**
     * Kept only to forward pager calls; the same view is also this frame's single child.
     */
    private IndicatorNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(IndicatorNavigator navigator) {
        this.navigator = navigator;
        // Clears any earlier navigator first, so a second call replaces it rather than stacking
        // two views.
        removeAllViews();
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onPageScrolled(int position, float offset) {
        if (navigator != null) {
            navigator.onPageScrolled(position, offset);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}
