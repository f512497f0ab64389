/*
 * Lists the entries of a group directory from the adapter's own items list and keeps their check
 * marks in step with the shared AlbumSelection. Full binds load the cover, name and count.
 * refreshAll rebinds every row with the "check" payload, which bindHolder routes to updateCheck
 * alone, so a selection change redraws the marks without reloading covers. Taps and long presses
 * change the selection first and then call refreshAll; open and beforeToggle are the hooks that
 * subclasses override.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.ArrayList;
import java.util.List;

import app.album.AlbumSelection;
import app.common.CountFormatter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import loader.ImageLoader;

/**
 * The albums and sub-groups of one group directory, as rows (or as cells when the list has a
 * grid layout). A tap on a group opens it in the host screen, on an album opens its images; in
 * select mode a tap toggles the entry, and a long press (in mode 0) starts select mode with it.
 */
public class GroupListAdapter extends HeaderAdapter {
    protected final BaseActivity activity;
    protected final RecyclerView recyclerView;
    protected final AlbumSelection selector;
    /**
     * Only 0 lets a long press start select mode; with any other value a long press only plays the
     * tap animation.
     */
    private final int mode;
    /**
     * Filled only by setItems; getItems hands out this live list, not a copy.
     */
    protected final List<GroupEntity> items = new ArrayList<>();

    public GroupListAdapter(BaseActivity activity, ItemTouchHelper touchHelper, RecyclerView recyclerView, AlbumSelection selector, int mode) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.selector = selector;
        this.mode = mode;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** Makes the given entries the selection. */
    public void replaceItems(List list) {
        // The selection lives in the selector, not in items, so only the check marks need
        // redrawing.
        selector.replaceSelected(list);
        refreshAll();
    }

    public boolean isItemSelected(int position) {
        // Returns false for out-of-range positions such as -1 instead of throwing.
        return position >= 0 && position < items.size() && selector.isSelected(items.get(position));
    }

    /** Redraws the check marks only. */
    public void refreshAll() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The layout is picked per holder from the list's current layout manager: a
        // GridLayoutManager gets album cells, and any other manager gets rows.
        int layout = recyclerView.getLayoutManager() instanceof GridLayoutManager ? ResourceIdsGroupOne.itemAlbum : ResourceIdsGroupOne.itemGroupListRow;
        return new GroupHolder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        GroupHolder groupHolder = (GroupHolder) holder;
        // onBindViewHolder without payloads passes an empty list, so this branch runs for new rows
        // and after notifyDataSetChanged.
        if (payloads.isEmpty()) {
            groupHolder.bind(items.get(position));
        } else {
            groupHolder.updateCheck();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every row is a GroupHolder, so the cast holds; the cover is handed to ImageLoader.clear
        // before the holder is reused.
        ImageLoader.clear(activity, ((GroupHolder) holder).cover);
    }

    /** Opens an entry tapped outside select mode: a group in the host screen, else the album's images. */
    protected void open(GroupEntity group) {
        // A group opens in place only inside one of these two host screens; on any other host it
        // falls through to AlbumImageActivity, as an album does.
        if (group.isGroup() && activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).enterGroup(group);
        } else if (group.isGroup() && activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).enterGroup(group);
        } else {
            AlbumImageActivity.start(activity, group);
        }
    }

    /** Called when a tap in select mode is about to toggle the entry at position (-1 if it is gone). */
    protected void beforeToggle(int position) {
    }

    private class GroupHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ClickAnimImageView cover;
        final ColorImageView check;
        final TextView nameText;
        final TextView countText;
        /**
         * The entry last bound, read by the click handlers and by updateCheck.
         */
        GroupEntity group;

        GroupHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(ResourceIds.albumCover);
            check = itemView.findViewById(ResourceIds.albumCheck);
            check.setLinkedView(itemView.findViewById(ResourceIds.albumCheckBg));
            nameText = itemView.findViewById(ResourceIds.albumName);
            countText = itemView.findViewById(ResourceIds.albumCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(GroupEntity group) {
            this.group = group;
            ImageLoader.loadAlbumCover(activity, group, cover);
            nameText.setText(group.getBucketName());
            countText.setText(CountFormatter.format(group.getCount()));
            updateCheck();
        }

        void updateCheck() {
            // Outside select mode the check is GONE, so it takes no space in the row.
            if (selector.isSelectMode()) {
                boolean selected = selector.isSelected(group);
                check.setVisibility(View.VISIBLE);
                // The selected and checked states get the same value; onClick reads isSelected
                // back to decide the toggle.
                check.setSelected(selected);
                check.setChecked(selected);
            } else {
                check.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            cover.startClickAnim();
            if (selector.isSelectMode()) {
                // The hook gets the position before the change; getAdapterPosition gives -1 when
                // the row is no longer in the adapter.
                beforeToggle(getAdapterPosition());
                // Toggles from the mark as last drawn: a row showing checked becomes unselected,
                // and refreshAll then redraws every mark.
                selector.setSelected(group, !check.isSelected());
                refreshAll();
            } else {
                open(group);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            cover.startClickAnim();
            if (mode == 0 && !selector.isSelectMode()) {
                selector.setSelectMode(true);
                selector.setSelected(group, true);
                refreshAll();
            }
            // Returns true in every case, so the long press is consumed and no click follows it.
            return true;
        }
    }
}
