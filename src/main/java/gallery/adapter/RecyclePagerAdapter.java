package gallery.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager adapter built like a RecyclerView one: pages are PageHolders made per view type
 * and bound per position; a page leaving the pager is kept for reuse when isHolderReusable allows.
 * notifyItemsChanged rebinds every page.
 */
public abstract class RecyclePagerAdapter extends PagerAdapter {
    private final SparseArray<List<PageHolder>> pool = new SparseArray<>();

    public abstract int getItemCount();

    public abstract PageHolder onCreateHolder(ViewGroup parent, int viewType);

    public abstract void onBindHolder(PageHolder holder);

    public int getItemViewType(int position) {
        return 0;
    }

    public boolean isHolderReusable(PageHolder holder) {
        return true;
    }

    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        List<PageHolder> kept = pool.get(viewType);
        PageHolder holder = kept != null && !kept.isEmpty() ? kept.remove(kept.size() - 1) : onCreateHolder(container, viewType);
        holder.position = position;
        holder.viewType = viewType;
        container.addView(holder.itemView);
        onBindHolder(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.itemView);
        if (isHolderReusable(holder)) {
            List<PageHolder> kept = pool.get(holder.viewType);
            if (kept == null) {
                pool.put(holder.viewType, kept = new ArrayList<>());
            }
            kept.add(holder);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((PageHolder) object).itemView;
    }

    /** Every page is rebuilt on a data change, since positions may have moved. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
