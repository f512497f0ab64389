/*
 * Pages a ViewPager through a list of BasePage objects, and each page object is its own key.
 * instantiateItem attaches the page to the container and returns it, and destroyItem detaches it.
 * isViewFromObject matches a view against the page's createView result. No saved state is kept,
 * and titles come from a parallel list.
 */
package gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.gallery.page.BasePage;

/**
 * 页面适配器
 */

public class ItemPagerAdapter extends PagerAdapter {
    private final List items;
    private final List titles;

    public ItemPagerAdapter(List items, List titles) {
        this.items = items;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((BasePage) object).createView();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((BasePage) items.get(position)).detach();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        BasePage basePage = (BasePage) items.get(position);
        basePage.attach((ViewGroup) container);
        return basePage;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as changed, so notifyDataSetChanged
        // destroys and re-instantiates all of them.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by index modulo their count, so position 4 with 3 titles uses titles[1].
        return titles != null ? (CharSequence) titles.get(position % titles.size()) : "";
    }

    @Override
    public void startUpdate(final View container) {
    }
}
