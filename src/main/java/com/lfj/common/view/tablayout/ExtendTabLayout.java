/*
 * Extends the Material tab bar so that, once setupWithViewPager has built tabs from a pager, a
 * registered listener is handed each tab with its position to customize it. The listener must be
 * set before that call, because only that call passes tabs to it.
 */
package com.lfj.common.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/** A TabLayout whose tabs, once linked to a pager, are dressed by a listener (custom views). */
public class ExtendTabLayout extends TabLayout {
    private OnConfigureTabListener listener;

    public ExtendTabLayout(Context context) {
        super(context);
    }

    public ExtendTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConfigureTabListener(OnConfigureTabListener listener) {
        this.listener = listener;
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        // Super builds the tabs first, so getTabAt returns the pager's tabs here; with no listener
        // the tabs are left as built.
        super.setupWithViewPager(viewPager);
        if (listener != null) {
            for (int i = 0; i < getTabCount(); i++) {
                listener.onConfigureTab(getTabAt(i), i);
            }
        }
    }

    public interface OnConfigureTabListener {
        void onConfigureTab(TabLayout.Tab tab, int position);
    }
}
