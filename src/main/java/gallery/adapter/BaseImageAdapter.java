/*
 * Base for grids that mix full-width group title rows with image cells, optionally led by header
 * cells. Positions below getHeaderCount are headers; every later position maps to items after
 * subtracting that count. Each entry's isGroup decides whether it becomes a title (view type 1,
 * primary holder) or an image cell (type 2, secondary holder). Subclasses supply holders and
 * binding, may add headers through the header hooks, and fill items. The class also gives the fast
 * scroller its labels and the section indexer its title row counts, and it counts or filters
 * non-group entries.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.ViewConfig;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionIndexProvider;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import scroll.ScrollLabelProvider;

public abstract class BaseImageAdapter extends RecyclerView.Adapter implements SlidingSelectLayout.OnSlideSelectListener, SectionIndexProvider, ScrollLabelProvider {
    /**
     * Holds BaseImageEntity objects in display order, without header slots; its index is the
     * adapter position minus getHeaderCount().
     */
    protected final List items = new ArrayList<>();

    // Slide selection does nothing unless a subclass handles it.
    @Override
    public void onSlideStart(int position) {
    }

    @Override
    public void onSlideSelect(int start, int end) {
    }

    @Override
    public void onSlideTo(int position) {
    }

    @Override
    public void onSlideEnd() {
    }

    /**
     * Builds image cells, that is, every view type that is neither header nor primary.
     */
    public abstract RecyclerView.ViewHolder createSecondaryHolder(ViewGroup parent, int viewType);

    public abstract void bindSecondary(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    public abstract RecyclerView.ViewHolder createPrimaryHolder(ViewGroup parent, int viewType);

    public abstract void bindPrimary(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    /**
     * Headers always occupy the first getHeaderCount() positions; with the default count of 0 no
     * position is a header.
     */
    protected boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    protected boolean isHeaderType(int viewType) {
        // Header cells use this sentinel view type, which stays apart from the 1 and 2 that
        // getItemViewType gives for data rows.
        return viewType == 19491001;
    }

    /**
     * Subclasses that override this to return a non-zero count must also supply createHeaderHolder
     * and bindHeader.
     */
    protected int getHeaderCount() {
        return 0;
    }

    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads) {
    }

    /**
     * Rebinds every row, headers included, with the "check" payload so holders can redraw only
     * their selection badges.
     */
    public void refreshAll() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public boolean isTitleItem(int position) {
        // True for view type 1, which getItemViewType gives to group entries and also to any
        // position whose entry cannot be read.
        boolean header = getItemViewType(position) == 1;
        return header;
    }

    @Override
    public int getItemCount() {
        return items.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // A failed lookup or cast, or a null entry, leaves entity null, so that position becomes
        // type 1 and is laid out as a title row.
        if (isHeaderPosition(position)) return 19491001;
        BaseImageEntity entity = null;
        try {
            entity = (BaseImageEntity) items.get(position - getHeaderCount());
        } catch (Exception ignored) {
        }
        if (entity == null || entity.isGroup()) {
            return 1;
        }
        return 2;
    }

    @Override
    public String getScrollLabel(int position) {
        String result = "";
        // Gives an empty string for header positions, positions out of range, entries that cannot
        // be read and entries with an empty title.
        if (!isHeaderPosition(position) && position >= 0 && position < getItemCount()) {
            String name = "";
            try {
                name = ((BaseImageEntity) items.get(position - getHeaderCount())).getTitle();
            } catch (Exception ignored) {
            }
            if (!TextUtils.isEmpty(name)) {
                result = name;
            }
        }
        return result;
    }

    @Override
    public int getTitleRowCount(int position) {
        // Gives the number of grid rows under a title, rounded up; for example, 10 children in 4
        // columns gives ceil(2.5) = 3. It gives -1 for headers, out-of-range positions, entries
        // that cannot be read and groups with no children.
        int realPos = position - getHeaderCount();
        if (realPos < 0 || realPos >= items.size()) {
            return -1;
        }
        try {
            int childCount = ((BaseImageEntity) items.get(realPos)).getChildCount();
            if (childCount > 0) {
                return (int) Math.ceil(childCount * 1.0f / ViewConfig.getInstance().getColumnCount());
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizes are set only for grid layouts; other layout managers keep their own sizing.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            final int columnCount = gridLayoutManager.getSpanCount();
            if (getHeaderCount() > 0) {
                // Multiplies the span count by the header count so headers and cells can divide it
                // evenly. With 4 columns and 2 headers the span becomes 8: each header takes 4
                // (two per row), a title takes 8 and a cell takes 8 / 4 = 2, so four cells fit per
                // row. Without headers a title takes the full span and a cell takes 1.
                final int metaSize = getHeaderCount() * columnCount;
                gridLayoutManager.setSpanCount(metaSize);
            }
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderPosition(position)) {
                        return gridLayoutManager.getSpanCount() / getHeaderCount();
                    } else if (isTitleItem(position)) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return getHeaderCount() > 0 ? gridLayoutManager.getSpanCount() / columnCount : 1;
                    }
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            bindHeader(holder, position, null);
            return;
        }
        // Binds without payloads pass an empty list to the data binders, so they can check
        // isEmpty() without a null check; headers still get null.
        List payloads = new ArrayList();
        if (isTitleItem(position)) {
            bindPrimary(holder, position - getHeaderCount(), payloads);
        } else {
            bindSecondary(holder, position - getHeaderCount(), payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (isHeaderPosition(position)) {
            bindHeader(holder, position, payloads);
            return;
        }
        if (isTitleItem(position)) {
            bindPrimary(holder, position - getHeaderCount(), payloads);
        } else {
            bindSecondary(holder, position - getHeaderCount(), payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header type is checked first, then type 1; every other type, 2 included, goes to the
        // secondary holder.
        if (isHeaderType(viewType)) {
            return createHeaderHolder(parent, viewType);
        }
        if (isPrimaryType(viewType)) {
            return createPrimaryHolder(parent, viewType);
        }
        return createSecondaryHolder(parent, viewType);
    }

    public boolean isPrimaryType(int viewType) {
        return viewType == 1;
    }

    /**
     * Counts non-group entries whose isImage() is true. A failed cast stops the loop and returns
     * the count reached so far.
     */
    public int countTrashedItems() {
        int count = 0;
        try {
            for (BaseImageEntity entity : (List<BaseImageEntity>) items) {
                if (!entity.isGroup() && ((ImageEntity) entity).isImage()) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Counts every non-group entry, whatever its media kind.
     */
    public int countNonTrashItems() {
        int count = 0;
        try {
            for (BaseImageEntity entity : (List<BaseImageEntity>) items) {
                if (!entity.isGroup()) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Counts non-group entries whose isImage() is false, the complement of countTrashedItems among
     * non-group entries.
     */
    public int countNormalItems() {
        int count = 0;
        try {
            for (BaseImageEntity entity : (List<BaseImageEntity>) items) {
                if (!entity.isGroup() && !((ImageEntity) entity).isImage()) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Builds a new list each call, so callers may change it without touching items; it stops early
     * if an entry cannot be cast.
     */
    public List getNonTrashItems() {
        List list = new ArrayList();
        try {
            for (BaseImageEntity entity : (List<BaseImageEntity>) items) {
                if (!entity.isGroup()) {
                    list.add((ImageEntity) entity);
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Gives an index into items, not an adapter position; add getHeaderCount() before using it
     * with the RecyclerView.
     */
    public int indexOfImage(ImageEntity target) {
        return items.indexOf(target);
    }
}
