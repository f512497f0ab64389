/*
 * Maps pager positions to BasePanel2 objects. instantiateItem gets a panel from createPanel,
 * records it in pages and attaches it to the container. destroyItem detaches the panel and drops
 * the record. isViewFromObject matches pages by their content view. With no list the count is 0,
 * so subclasses built with the empty constructor must supply getCount as well as createPanel.
 */
package adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import panel.BasePanel2;

/**
 * Pages of panels: either a fixed list with titles, or (in subclasses) panels made on demand by
 * createPanel. getPage gives the panel currently shown at a position, if it exists.
 */
public class PanelPagerAdapter extends PagerAdapter {
    private List panels;
    private List titles;
    private final SparseArray<BasePanel2> pages = new SparseArray<>();

    public PanelPagerAdapter() {
    }

    public PanelPagerAdapter(AppCompatActivity activity, List panels, List titles) {
        this.panels = panels;
        this.titles = titles;
    }

    /**
     * The base version returns the fixed list's entry, the same panel object each time; subclasses
     * override it to build panels.
     */
    public BasePanel2 createPanel(int position) {
        return (BasePanel2) panels.get(position);
    }

    public BasePanel2 getPage(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return panels == null ? 0 : panels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePanel2 panel = createPanel(position);
        pages.put(position, panel);
        panel.attachTo(container);
        return panel;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((BasePanel2) object).detach();
        // Removes the record only if it still holds this object, so a newer panel instantiated at
        // the same position before the old one is destroyed stays registered.
        if (pages.get(position) == object) {
            pages.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((BasePanel2) object).getContentView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional; a missing list or position yields null.
        return titles == null || position >= titles.size() ? null : String.valueOf(titles.get(position));
    }
}
