package com.lfj.common.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import navigation.NavigationListener;

/**
 * A bar of navigation items (its children, from XML or added later). A tap on an item reports its
 * position to the listener; the selected item (shown through View.setSelected) changes only by
 * setSelectedIndex, or by the pager once setupWithViewPager links item i to page i.
 */
public class NavigationLayout extends LinearLayout {
    private NavigationListener listener;
    private ViewPager viewPager;
    private int selectedIndex = -1;

    public NavigationLayout(Context context) {
        super(context);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> {
            int position = indexOfChild(v);
            if (viewPager != null) {
                viewPager.setCurrentItem(position, false);
            }
            if (listener != null) {
                listener.onNavigationSelected(position);
            }
        });
        child.setSelected(indexOfChild(child) == selectedIndex);
    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Item i shows page i: a tap turns the pager, and a page change selects its item. */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedIndex(position);
            }
        });
        setSelectedIndex(pager.getCurrentItem());
    }
}
