/*
 * Feeds a RecyclerView of albums from one list of GroupEntity objects and picks a spacer, group or
 * album holder for each entry from its album id and its group and pin flags. Dragging swaps
 * entries in the list, then hands a copy of the list to a background task that saves the order and
 * sets sort type 4. Selection state lives in the AlbumSelection passed to the constructor. Holders
 * read it when they bind and change it on click or long press, then refreshSelection repaints
 * every row through a "check" payload. Entries that isSpecialAlbum matches open their own screens
 * and never show a check box.
 */
package gallery.adapter;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.album.ViewConfig;
import app.common.AppConfig;
import app.common.CountFormatter;
import app.common.GallerySettings;
import app.data.HideDBManager;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import loader.ImageLoader;
import app.storage.StorageAccess;
import executor.BackgroundExecutor;
import app.util.FileUtils;
import util.ToastUtils;
import app.grid.ItemSizeProvider;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.CleanMainActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.OtherAlbumActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.ItemTouchAdapter;
import com.prisario.gallery.view.recyclerview.ItemTouchHolder;
import com.prisario.gallery.view.square.RoundImageView;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AlbumListAdapter extends HeaderAdapter implements ItemTouchAdapter, ItemSizeProvider {

    /**
     * Used to inflate item layouts, to load and clear cover images and as the context for
     * launching screens.
     */
    private final BaseActivity activity;
    /**
     * May be null; a long press starts a drag only when this is set.
     */
    private final ItemTouchHelper touchHelper;
    /**
     * Scrolled to the touched row when selecting; the long-press path also reads its item
     * animator, so it must not be null there.
     */
    private final RecyclerView recyclerView;
    private final AlbumSelection selectionManager;
    /**
     * Raw list whose entries are always cast to GroupEntity; getGroups hands out this same
     * instance, so callers that change it must notify the adapter themselves.
     */
    private final List groups = new ArrayList<>();

    public AlbumListAdapter(BaseActivity activity, ItemTouchHelper touchHelper, RecyclerView recyclerView, AlbumSelection selector) {
        this.activity = activity;
        this.touchHelper = touchHelper;
        this.recyclerView = recyclerView;
        selectionManager = selector;
    }

    /**
     * Bounds against getItemCount(), not groups.size(), so -1 (no position) and anything past the
     * end are rejected before moveItem touches the list.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    /**
     * Shifts one entry from a to b through adjacent swaps, so the entries in between each move one
     * step. Example a=1, b=3 on [A,B,C,D]: swap(1,2) gives [A,C,B,D], then swap(2,3) gives
     * [A,C,D,B]. When a == b nothing changes.
     */
    private void moveItem(int a, int b) {
        if (a < b) {
            for (int i = a; i < b; ++i) {
                Collections.swap(groups, i, i + 1);
            }
        } else if (a > b) {
            for (int j = a; j > b; --j) {
                Collections.swap(groups, j, j - 1);
            }
        }
    }


    public AlbumSelection getSelectionManager() {
        return selectionManager;
    }

    /**
     * The index >= 0 test keeps -1 from getAdapterPosition() from reaching groups.get; an index
     * past the end would still throw.
     */
    public boolean isAlbumAt(int index) {
        return index >= 0 && isSpecialAlbum((GroupEntity) groups.get(index));
    }

    /**
     * Album ids 11, 6, 2, 12, 13, 10, 97 and 15 count as special. Id 3 has its own screen in
     * AlbumHolder.onClick but is not in this set, so it can still be checked in select mode.
     */
    public boolean isSpecialAlbum(GroupEntity item) {
        int id = item.getAlbumId();
        return id == 11 || id == 6 || id == 2 || id == 12 || id == 13 || (id == 10) || (id == 97) || id == 15;
    }


    /**
     * Checks both bounds, so any index is accepted and out-of-range ones read as not pinned.
     */
    public boolean isPinnedAt(int index) {
        return index >= 0 && index < groups.size() &&((GroupEntity) groups.get(index)).isPin();
    }

    /**
     * The non-empty payload sends bindHolder down the updateState path, so check marks repaint
     * without reloading covers or rebinding text.
     */
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Only album covers have a load to cancel; group and spacer holders are left alone.
     */
    public void recycleHolder(HeaderViewHolder holder) {
        if (holder instanceof AlbumHolder) {
            ImageLoader.clear(activity, ((AlbumHolder) holder).cover);
        }
    }

    /**
     * In select mode the selection is trimmed to the new entries so it keeps nothing that has left
     * the list, then every row rebinds.
     */
    public void setGroups(List entities) {
        groups.clear();
        groups.addAll(entities);
        if (selectionManager.isSelectMode()) {
            selectionManager.retainSelected(groups);
        }
        notifyDataSetChanged();
    }

    /**
     * After removal, each remaining entry with album id 11 has its count raised by the size of the
     * list passed in, not by how many were actually removed. Example: passing 3 groups to an id-11
     * entry with count 5 gives 8.
     */
    public void removeGroups(List groupsToRemove) {
        groups.removeAll(groupsToRemove);

        for (GroupEntity group : (List<GroupEntity>) groups) {
            if (group.getAlbumId() == 11) {
                group.setCount(group.getCount() + groupsToRemove.size());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Positions outside the adapter range are ignored; otherwise only the backing list is
     * reordered here.
     */
    @Override
    public void onItemMove(int src, int dest) {
        if (!isValidPosition(src) || !isValidPosition(dest)) {
            return;
        }
        moveItem(src, dest);
        // The copy lets the background task save the order as it was right after this move, even
        // if the list changes again before the task runs.
        List snapshot = new ArrayList<>(groups);
        BackgroundExecutor.getInstance().execute(() ->
        {
            // Persisting and changing the sort type run off the UI thread; the task saves a copy
            // of groups taken right after the move.
            HideDBManager.getInstance().saveAlbumsSort(snapshot);
            GallerySettings.getInstance().setAlbumSortType(4);
        });
    }

    /**
     * Ids follow positions, so an entry's id changes whenever it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Id 10 is checked first and yields 2 (spacer) even though 10 is also special. Other special
     * ids yield 4. Among the rest, groups yield 5, pinned entries 3 and all others 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (((GroupEntity) groups.get(position)).getAlbumId() == 10) {
            return 2;
        }


        if (!isAlbumAt(position) && position >= 0) {
            if (((GroupEntity) groups.get(position)).isGroup()) {
                return 5;
            }

            if (((GroupEntity) groups.get(position)).isPin()) {
                return 3;//置顶项
            } else {
                return 1;
            }
        }
        return 4; //特殊项
    }

    /**
     * Gives a row's height in pixels for a view type without a bound holder. Spacers use their own
     * measured height. Every other type adds the list width divided by getViewMode() to the album
     * item's measured height; for example 1080 / 3 = 360, plus a measured 120 gives 480.
     */
    @Override
    public int getItemSize(RecyclerView view, int viewType) {
        // Each view is measured at its natural size, unconstrained by the parent.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (viewType == 2) {
            View measured = this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.albumSpacerItem, (ViewGroup) null);
            measured.measure(width, height);
            return measured.getMeasuredHeight();
        } else {
            View measured = this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.albumItem, (ViewGroup) null);
            measured.measure(width, height);
            return view.getWidth() / ViewConfig.getInstance().getViewMode() + measured.getMeasuredHeight();
        }
    }

    @Override
    public int getDataCount() {
        return groups.size();
    }

    /**
     * View type 0 is never bound here, and spacer holders match neither branch, so nothing is
     * bound for them.
     */
    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List payloads) {
        if (holder.getItemViewType() != 0) {
            if (holder instanceof AlbumHolder) {
                AlbumHolder albumHolder = (AlbumHolder) holder;
                // A null or empty payload means a full bind; any payload, such as "check" from
                // refreshSelection, only refreshes pin, path and selection state.
                if (payloads == null || payloads.isEmpty()) {
                    albumHolder.bind((GroupEntity) groups.get(position));
                } else {
                    albumHolder.updateState();
                }
            }

            if (holder instanceof GroupHolder) {
                GroupHolder groupHolder = (GroupHolder) holder;
                if (payloads == null || payloads.isEmpty()) {
                    groupHolder.bind((GroupEntity) groups.get(position));
                } else {
                    groupHolder.updateState();
                }
            }

        }
    }

    /**
     * Every holder is passed on so album covers release their image loads when scrolled away.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((HeaderViewHolder) holder);
    }

    /**
     * Type 2 gets the spacer layout and type 5 the group layout; types 1, 3 and 4 all share the
     * album layout and AlbumHolder.
     */
    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new SpacerHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.albumSpacerItem, parent, false));
        } else {
            if (viewType == 5) {
                return new GroupHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.albumGroupItem, parent, false));
            }

            return new AlbumHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.albumItem, parent, false));
        }
    }

    /**
     * Counts special entries in a copy of the list and subtracts that from the full size; for
     * example 10 entries with 3 special gives 7.
     */
    public int countNormalAlbums() {
        int count = 0;
        List sourceList = new ArrayList<>(groups);

        Iterator iterator = sourceList.iterator();

        while (iterator.hasNext()) {
            GroupEntity entity = (GroupEntity) iterator.next();
            if (this.isSpecialAlbum(entity)) {
                ++count;
            }
        }

        return groups.size() - count;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List getGroups() {
        return this.groups;
    }


    /**
     * Holds the spacer layout; bindHolder binds nothing to it.
     */
    private static class SpacerHolder extends HeaderViewHolder {
        public SpacerHolder(View view) {
            super(view);
        }
    }



    /**
     * Row for an entry flagged as a group. A tap opens the group list or, in select mode, toggles
     * the entry's selection. Long press behaves as it does for albums.
     */
    private class GroupHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchHolder {
        GroupCoverView cover;
        ImageView pinIcon;
        ColorImageView lockIcon;
        ImageView checkIcon;
        ColorImageView checkBox;
        TextView nameText;
        /**
         * Set by bind and read by the click handlers and updateState, so bind must run before any
         * of them.
         */
        GroupEntity group;

        GroupHolder(View view) {
            super(view);
            this.cover = view.findViewById(ResourceIds.groupCover);
            this.pinIcon = view.findViewById(ResourceIds.pinIcon);
            this.lockIcon = view.findViewById(ResourceIds.pinBadge);
            this.checkIcon = view.findViewById(ResourceIds.checkIcon);
            this.checkBox = view.findViewById(ResourceIds.checkBox);
            this.checkBox.setLinkedView(view.findViewById(ResourceIds.checkBoxFrame));
            this.nameText = view.findViewById(ResourceIds.nameText);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        /**
         * Drag start and end need no visual change for this row.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }

        public void bind(GroupEntity entity) {
            this.group = entity;
            this.cover.setCovers(AlbumListAdapter.this.activity, entity.getCoverAlbumList());
            this.updateState();
            // updateState runs before the name is set and reads the adapter position and the
            // selection, so group must already be assigned.
            this.nameText.setText(entity.getBucketName());
        }

        /**
         * The toggle reads the check box's current state, which updateState copied from the
         * selection, so the two stay in step only if every change goes through refreshSelection.
         */
        @Override
        public void onClick(View view) {
            this.cover.startClickAnim();
            if (!AlbumListAdapter.this.selectionManager.isSelectMode()) {
                GroupListActivity.launchGroupList(AlbumListAdapter.this.activity, this.group, AppConfig.groupListOption);
            } else {
                int position = this.getAdapterPosition();
                // A position of -1 means the holder is no longer bound to a row, so no scroll is
                // made.
                if (AlbumListAdapter.this.recyclerView != null && position >= 0) {
                    AlbumListAdapter.this.recyclerView.smoothScrollToPosition(position);
                }

                boolean selected = !this.checkBox.isSelected();
                AlbumListAdapter.this.selectionManager.setSelected(this.group, selected);
                AlbumListAdapter.this.refreshSelection();
            }
        }

        /**
         * A drag starts first when a helper exists and no item animation is running, whatever
         * happens next. If AlbumHelper.count is 0 a tip is shown and the press is not consumed.
         * Outside select mode the press turns select mode on and selects this entry. Inside select
         * mode it is consumed with no change.
         */
        @Override
        public boolean onLongClick(View view) {
            if (AlbumListAdapter.this.touchHelper != null && !AlbumListAdapter.this.recyclerView.getItemAnimator().isRunning()) {
                AlbumListAdapter.this.touchHelper.startDrag(this);
            }

            if (AlbumHelper.count == 0) {
                ToastUtils.show(AlbumListAdapter.this.activity, StringRes.emptyTip);
                return false;
            } else if (!AlbumListAdapter.this.selectionManager.isSelectMode()) {
                AlbumListAdapter.this.selectionManager.setSelectMode(true);
                // A special entry only turns select mode on and repaints without being selected,
                // and returning false leaves the press unconsumed.
                if (AlbumListAdapter.this.isAlbumAt(this.getAdapterPosition())) {
                    AlbumListAdapter.this.refreshSelection();
                    return false;
                } else {
                    AlbumListAdapter.this.selectionManager.setSelected(this.group, true);
                    AlbumListAdapter.this.refreshSelection();
                    // The position is read at press time and captured by the posted task, so the
                    // delayed scroll uses that value even if the holder is rebound within the 500
                    // ms.
                    int position = this.getAdapterPosition();
                    if (position >= 0) {
                        AlbumListAdapter.this.recyclerView.postDelayed(() -> AlbumListAdapter.this.recyclerView.smoothScrollToPosition(position), 500L);
                    }

                    return true;
                }
            } else {
                return true;
            }
        }

        /**
         * Pin icon and pin badge both follow isPin(). The check icon and box show only in select
         * mode, and only for entries isAlbumAt does not mark as special.
         */
        void updateState() {
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.lockIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            if (AlbumListAdapter.this.selectionManager.isSelectMode() && !AlbumListAdapter.this.isAlbumAt(this.getAdapterPosition())) {
                this.checkIcon.setVisibility(View.VISIBLE);
                this.checkBox.setVisibility(View.VISIBLE);
                boolean selected = AlbumListAdapter.this.selectionManager.isSelected(this.group);
                this.checkIcon.setImageResource(selected ? DrawableIds.checkSelected : DrawableIds.checkUnselected);
                this.checkBox.setSelected(selected);
            } else {
                this.checkIcon.setVisibility(View.GONE);
                this.checkBox.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Row for a single album, including the special ones that open their own screens. In select
     * mode it shows a check box for non-special entries.
     */
    private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchHolder {
        RoundImageView cover;
        ImageView pinIcon;
        ColorImageView lockIcon;
        ImageView pathIcon;
        ImageView checkIcon;
        ColorImageView checkBox;
        TextView nameText;
        TextView countText;
        /**
         * Set by bind; onClick routes on its album id and updateState reads its pin flag and path.
         */
        GroupEntity album;

        AlbumHolder(View view) {
            super(view);
            this.cover = view.findViewById(ResourceIds.albumCover);
            this.pinIcon = view.findViewById(ResourceIds.pinIcon);
            this.lockIcon = view.findViewById(ResourceIds.pinBadge);
            this.pathIcon = view.findViewById(ResourceIds.pathIcon);
            this.checkIcon = view.findViewById(ResourceIds.checkIcon);
            this.checkBox = view.findViewById(ResourceIds.checkBox);
            this.checkBox.setLinkedView(view.findViewById(ResourceIds.checkBoxFrame));
            this.nameText = view.findViewById(ResourceIds.nameText);
            this.countText = view.findViewById(ResourceIds.countText);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        /**
         * Drag start and end need no visual change for this row.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }

        /**
         * Ids 11, 15, 2, 12, 97 and 13 get a fixed background and icon. Any other id, including 3,
         * 6 and 10, gets the default background, center-crop scaling and an image loaded from the
         * entry itself.
         */
        public void bind(GroupEntity entity) {
            this.album = entity;
            if (entity.getAlbumId() == 11) {
                this.cover.setBackgroundResource(DrawableIds.otherAlbumBackground);
                this.cover.setImageResource(DrawableIds.otherAlbumIcon);
            } else if (entity.getAlbumId() == 15) {
                this.cover.setBackgroundResource(DrawableIds.album15Background);
                this.cover.setImageResource(DrawableIds.album15Icon);
            } else if (entity.getAlbumId() == 2) {
                this.cover.setBackgroundResource(DrawableIds.album2Background);
                this.cover.setImageResource(DrawableIds.album2Icon);
            } else if (entity.getAlbumId() == 12) {
                this.cover.setBackgroundResource(DrawableIds.privacyAlbumBackground);
                this.cover.setImageResource(DrawableIds.privacyAlbumIcon);
            } else if (entity.getAlbumId() == 97) {
                this.cover.setBackgroundResource(DrawableIds.cleanAlbumBackground);
                this.cover.setImageResource(DrawableIds.cleanAlbumIcon);
            } else if (entity.getAlbumId() == 13) {
                this.cover.setBackgroundResource(DrawableIds.trashAlbumBackground);
                this.cover.setImageResource(DrawableIds.trashAlbumIcon);
            } else {
                this.cover.setBackgroundResource(DrawableIds.defaultCoverBackground);
                this.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.load(AlbumListAdapter.this.activity, entity, this.cover);
            }

            // Runs before the text is set and needs album assigned, since it reads the pin flag,
            // path and selection.
            this.updateState();
            this.nameText.setText(entity.getBucketName());
            // The raw count goes through CountFormatter rather than being shown as a plain number.
            this.countText.setText(CountFormatter.format(entity.getCount()));
        }

        /**
         * Outside select mode the tap opens the screen chosen by the album id, and any id not
         * listed opens the album's own image list. In select mode, special entries ignore the tap
         * and all others toggle their selection.
         */
        @Override
        public void onClick(View view) {
            this.cover.startClickAnim();
            if (!AlbumListAdapter.this.selectionManager.isSelectMode()) {
                if (this.album.getAlbumId() == 3) {
                    VideoAlbumActivity.start(AlbumListAdapter.this.activity);
                } else if (this.album.getAlbumId() == 11) {
                    OtherAlbumActivity.start(AlbumListAdapter.this.activity);
                } else if (this.album.getAlbumId() == 97) {
                    CleanMainActivity.start(AlbumListAdapter.this.activity);
                } else if (this.album.getAlbumId() == 6) {
                    AddressAlbumActivity.start(AlbumListAdapter.this.activity);
                } else if (this.album.getAlbumId() == 12) {
                    AndroidUtil.start(AlbumListAdapter.this.activity, PrivacyActivity.class);
                } else if (this.album.getAlbumId() == 13) {
                    // On API 30 and up without all-files access, the request is started with code
                    // 2001 and the trash screen is not opened on this tap.
                    if (Build.VERSION.SDK_INT >= 30 && !StorageAccess.hasAllFilesAccess()) {
                        StorageAccess.requestAllFilesAccess(AlbumListAdapter.this.activity, 2001);
                        return;
                    } else {
                        TrashActivity.start(AlbumListAdapter.this.activity);
                    }
                } else {
                    AlbumImageActivity.start(AlbumListAdapter.this.activity, this.album);
                }
            } else {
                if (AlbumListAdapter.this.isAlbumAt(this.getAdapterPosition())) {
                    return;
                }

                int position = this.getAdapterPosition();
                if (AlbumListAdapter.this.recyclerView != null && position >= 0) {
                    AlbumListAdapter.this.recyclerView.smoothScrollToPosition(position);
                }

                // Flips the state the check box shows, which updateState copied from the
                // selection.
                boolean selected = !this.checkBox.isSelected();
                AlbumListAdapter.this.selectionManager.setSelected(this.album, selected);
                AlbumListAdapter.this.refreshSelection();
            }

        }

        /**
         * Same flow as GroupHolder.onLongClick, except the cover's click animation plays first.
         */
        @Override
        public boolean onLongClick(View view) {
            this.cover.startClickAnim();
            if (AlbumListAdapter.this.touchHelper != null && !AlbumListAdapter.this.recyclerView.getItemAnimator().isRunning()) {
                AlbumListAdapter.this.touchHelper.startDrag(this);
            }

            if (AlbumHelper.count == 0) {
                ToastUtils.show(AlbumListAdapter.this.activity, StringRes.emptyTip);
                return false;
            } else if (!AlbumListAdapter.this.selectionManager.isSelectMode()) {
                AlbumListAdapter.this.selectionManager.setSelectMode(true);
                if (AlbumListAdapter.this.isAlbumAt(this.getAdapterPosition())) {
                    AlbumListAdapter.this.refreshSelection();
                    return false;
                } else {
                    AlbumListAdapter.this.selectionManager.setSelected(this.album, true);
                    AlbumListAdapter.this.refreshSelection();
                    // The position is captured at press time for the scroll posted 500 ms later.
                    int position = this.getAdapterPosition();
                    if (position >= 0) {
                        AlbumListAdapter.this.recyclerView.postDelayed(() -> AlbumListAdapter.this.recyclerView.smoothScrollToPosition(position), 500L);
                    }

                    return true;
                }
            } else {
                return true;
            }
        }

        /**
         * The path icon shows only when AppConfig.showSdLogo is on, the album is not a system
         * album and its path is on the SD card. The check icon and box follow the same rule as for
         * group rows.
         */
        void updateState() {
            this.pinIcon.setVisibility(this.album.isPin() ? View.VISIBLE : View.GONE);
            this.lockIcon.setVisibility(this.album.isPin() ? View.VISIBLE : View.GONE);
            boolean showPath;
            if (AppConfig.showSdLogo && !AlbumHelper.isSystemAlbum(this.album) && FileUtils.isSdCardPath(this.album.getPath())) {
                showPath = true;
            } else {
                showPath = false;
            }

            this.pathIcon.setVisibility(showPath ? View.VISIBLE : View.GONE);
            if (AlbumListAdapter.this.selectionManager.isSelectMode() && !AlbumListAdapter.this.isAlbumAt(this.getAdapterPosition())) {
                this.checkIcon.setVisibility(View.VISIBLE);
                this.checkBox.setVisibility(View.VISIBLE);
                boolean selected = AlbumListAdapter.this.selectionManager.isSelected(this.album);
                this.checkIcon.setImageResource(selected ? DrawableIds.checkSelected : DrawableIds.checkUnselected);
                this.checkBox.setSelected(selected);
            } else {
                this.checkIcon.setVisibility(View.GONE);
                this.checkBox.setVisibility(View.GONE);
            }

        }
    }
}
