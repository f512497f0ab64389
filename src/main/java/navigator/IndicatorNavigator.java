/*
 * Lays out the adapter's title views in a horizontal row inside a frame, with the indicator view
 * underneath. The pager calls onPageScrolled and onPageSelected. The first updates the indicator's
 * left and right edges, and the second also marks one title selected and the rest deselected. The
 * selected index is kept so it survives a new adapter and each layout pass.
 */
package navigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import navigatorapi.NavigatorAdapter;
import navigatorapi.PagerIndicator;
import navigatorapi.PagerTitleView;

/**
 * A row of tab titles from a NavigatorAdapter with its indicator drawn behind them; in adjust mode
 * the tabs share the width equally. It follows the pager through a MagicIndicator.
 */
public class IndicatorNavigator extends FrameLayout {
    private final LinearLayout titles;
    private NavigatorAdapter adapter;
    private PagerIndicator indicator;
    private boolean adjustMode;
    private int selected;

    public IndicatorNavigator(Context context) {
        super(context);
        titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Read only in setAdapter, so it must be set before the adapter to take effect.
     */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        titles.removeAllViews();
        indicator = adapter.createIndicator(getContext());
        if (indicator instanceof View) {
            // Added before the title row, so the frame draws it behind the titles.
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(titles, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each title view must be both a View and a PagerTitleView, because both casts are
            // applied to it.
            View title = (View) adapter.getTitleView(getContext(), i);
            titles.addView(title, adjustMode ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Reapplies the stored selection to the new titles.
        onPageSelected(selected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Title bounds are only valid after layout, so the indicator is placed again on every
        // layout pass.
        onPageScrolled(selected, 0f);
    }

    public void onPageScrolled(int position, float offset) {
        if (indicator == null || position < 0 || position >= titles.getChildCount()) {
            return;
        }
        View current = titles.getChildAt(position);
        // On the last tab, next is the same as current, so the indicator stays put whatever the
        // offset.
        View next = position + 1 < titles.getChildCount() ? titles.getChildAt(position + 1) : current;
        // Linear interpolation between the two tabs. For example, with current spanning 0 to 100,
        // next spanning 100 to 250 and offset 0.5, the indicator spans 50 to 175.
        float left = current.getLeft() + (next.getLeft() - current.getLeft()) * offset;
        float right = current.getRight() + (next.getRight() - current.getRight()) * offset;
        indicator.onPositionChanged(left, right);
    }

    public void onPageSelected(int position) {
        selected = position;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < titles.getChildCount(); i++) {
            PagerTitleView title = (PagerTitleView) titles.getChildAt(i);
            if (i == position) {
                title.onSelected(i, titles.getChildCount());
            } else {
                title.onDeselected(i, titles.getChildCount());
            }
        }
        onPageScrolled(position, 0f);
    }
}
