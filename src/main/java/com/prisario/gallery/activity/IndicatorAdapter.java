/*
 * Supplies the add-photos tab strip with its tab count, tab labels and sliding highlight, all read
 * from the given MemoryAddActivity's pager adapter and view pager at call time. The activity's
 * pager adapter must therefore be set before the navigator asks for anything. Tapping a label
 * moves that activity's pager to the matching page. Colors come from the theme current when each
 * view is built.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.graphics.Color;

import indicators.LineIndicator;

import navigatorapi.NavigatorAdapter;
import navigatorapi.PagerIndicator;
import navigatorapi.PagerTitleView;

import theme.Theme;
import theme.ThemeManager;

import titles.TitleView;

import android.util.TypedValue;

import util.DensityUtils;

class IndicatorAdapter extends NavigatorAdapter {

    /**
     * Source of both the page count and the page titles; these are read on each call, not cached
     * here.
     */
    final MemoryAddActivity activity;

    IndicatorAdapter(MemoryAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return MemoryAddActivity.getPagerAdapter(activity).getCount();
    }

    @Override
    public PagerIndicator createIndicator(Context context) {
        LineIndicator indicator = new LineIndicator(context);
        float width = DensityUtils.dp2px(context, 44.0f);
        // With the offset at 0dp the line is the full 44dp wide; a nonzero offset would take twice
        // its value off the width, once per side.
        float offset = DensityUtils.dp2px(context, 0.0f);
        indicator.setLineWidth(width - 2.0f * offset);
        indicator.setXOffset(offset);
        indicator.setRoundRadius(DensityUtils.dp2px(context, 26.0f));
        indicator.setYOffset(offset);
        // Dark theme gets a nearly opaque light grey line, other themes a translucent white one.
        indicator.setColor(ThemeManager.getInstance().getTheme().isDark() ?
                0xFFEFEFEF : 0x4DFFFFFF);
        return indicator;
    }

    @Override
    public PagerTitleView getTitleView(Context context, final int index) {
        TitleView titleView = new TitleView(context);
        CharSequence sequence = MemoryAddActivity.getPagerAdapter(activity).getPageTitle(index);
        // A null title leaves the label with its default text instead of failing on toString.
        if (sequence != null) {
            titleView.setText(sequence.toString());
        }
        titleView.setBold();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(context, 14.0f));
        Theme theme = ThemeManager.getInstance().getTheme();
        titleView.setSelectedColor(theme.getAccentColor());
        titleView.setNormalColor(theme.isDark() ? Color.BLACK : Color.WHITE);
        // index is captured per label, so each label jumps to its own page.
        titleView.setOnClickListener(view -> MemoryAddActivity.getViewPager(activity).setCurrentItem(index));
        return titleView;
    }
}
