/*
 * Pages a ViewPager through a list of Views, with each view serving as its own page key.
 * instantiateItem adds the view to the container and returns it, destroyItem removes it, and
 * isViewFromObject compares by identity. No saved state is kept, and titles wrap around a parallel
 * list.
 */
package gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 多个视图的页面适配器
 */
public class ViewListPagerAdapter extends PagerAdapter {
    private List views;
    private List titles;

    public ViewListPagerAdapter(List views, List titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // 视图个数
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view stored at this position rather than the passed object, so the list must
        // still hold the same view at that index.
        container.removeView((View) views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView((View) views.get(position));
        return views.get(position);
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so a caller's changes to
        // the views list take effect.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by index modulo their count; position 3 with 2 titles uses titles[1].
        return titles != null ? (CharSequence) titles.get(position % titles.size()) : "";
    }
}
