/*
 * Drives a RecyclerView of album groups through BaseImageAdapter's primary and secondary hooks.
 * Header rows show a group name, and grid rows show a cover, count, name, pin marks, a private
 * mark and a check box. One AlbumSelection holds select mode and the chosen albums: row clicks and
 * long clicks change it and then call refreshAll, and each AlbumItemHolder reads it back in
 * refreshState. Entries with album id 99 get view type 1 and are left out of getVisibleAlbums, so
 * select-all and selection retention work only on the other entries. getItemSize reports row
 * heights by measuring freshly inflated, unbound rows.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import app.album.AlbumHelper;
import app.album.AlbumSelection;

import app.common.AppConfig;
import app.common.CountFormatter;

import res.Ids;
import res.Layouts;

import app.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import loader.ImageLoader;

/**
 * 相册列表适配器。
 */
public class AlbumAdapter extends BaseImageAdapter {
    /**
     * Supplies the layout inflater for every row and is the context for image loading and for
     * opening an album.
     */
    private final BaseGalleryActivity activity;
    /**
     * 相册列表。
     */
    private List<GroupEntity> albums = new ArrayList<>();
    /**
     * Id。
     */
    private int albumId;
    /**
     * 选择管理器。
     */
    private final AlbumSelection selectionManager;

    /**
     * The adapter creates and owns its AlbumSelection; outside code reaches it only through
     * getSelectionManager.
     */
    public AlbumAdapter(BaseGalleryActivity baseActivity) {
        this.activity = baseActivity;
        selectionManager = new AlbumSelection();
    }

    @Override
    public RecyclerView.ViewHolder createPrimaryHolder(ViewGroup parent, int primaryType) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(Layouts.list_item_group, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createSecondaryHolder(ViewGroup parent, int secondaryType) {
        return new AlbumItemHolder(activity.getLayoutInflater().inflate(Layouts.list_item_grid_album, parent, false));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Album id 99 gives view type 1 and every other id gives 2; getVisibleAlbums filters on
        // the same id.
        if (albums.get(position).getAlbumId() == 99) {
            return 1;
        }
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an album's id changes whenever the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public void bindPrimary(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Headers have no partial state, so a bind that carries payloads leaves them untouched and
        // only a full bind sets the title.
        if (holder instanceof HeaderHolder && (payloads == null || payloads.isEmpty())) {
            HeaderHolder titleHolder = (HeaderHolder) holder;
            titleHolder.bind(albums.get(position));
        }
    }

    @Override
    public void bindSecondary(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof AlbumItemHolder) {
            AlbumItemHolder itemHolder = (AlbumItemHolder) holder;
            // A full bind loads the cover and text, while a payload bind only redraws the pin,
            // private and check marks without reloading the cover.
            if (payloads == null || payloads.isEmpty()) {
                itemHolder.bind(albums.get(position));
            } else {
                itemHolder.refreshState();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AlbumItemHolder) {
            AlbumItemHolder itemHolder = (AlbumItemHolder) holder;
            // Clears the recycled row's cover through ImageLoader before the view is reused for
            // another album.
            ImageLoader.clear(activity, itemHolder.thumbView);
        }
    }

    @Override
    public int getItemSize(RecyclerView parent, int viewType) {
        if (isPrimaryType(viewType)) {
            // Decoration insets are read from whatever child sits at index 0, whichever type it
            // is; with no children attached they count as 0.
            int decorHeight = 0;
            if (parent.getChildCount() > 0) {
                View view = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (view != null && layoutManager != null) {
                    decorHeight = layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
                }
            }
            // A new header view is inflated with no parent on every call and measured UNSPECIFIED
            // both ways, giving its natural height; for example 4 px top and 4 px bottom
            // decoration around a 40 px header report 48.
            View v = activity.getLayoutInflater().inflate(Layouts.list_item_group, null);
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(spec, spec);
            return decorHeight + v.getMeasuredHeight();
        }
        // Grid rows are measured the same way, but no decoration insets are added to their height.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View itemView = activity.getLayoutInflater().inflate(Layouts.list_item_grid_album, null);
        itemView.measure(width, height);
        return itemView.getMeasuredHeight();
    }

    public void setAlbums(List<GroupEntity> data) {
        // The list is kept by reference, so later changes the caller makes to it are not announced
        // to the RecyclerView until another notify.
        albums = data;
        if (selectionManager.isSelectMode()) {
            // In select mode, retainSelected is given the new visible albums, the same id-99-free
            // list that select-all uses.
            selectionManager.retainSelected(getVisibleAlbums());
        }
        // Every row rebinds, which also redraws check marks from the current selection.
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        selectionManager.setSelectMode(true);
        refreshAll();
    }

    public void exitSelectMode() {
        selectionManager.setSelectMode(false);
        refreshAll();
    }

    /**
     * Despite its name, this always ends in select mode; select chooses between selecting every
     * visible album and clearing the selection.
     */
    public void setSelectMode(boolean select) {
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (select) {
            selectionManager.setSelectedAll(getVisibleAlbums(), true);
        } else {
            selectionManager.clearSelected();
        }
        refreshAll();
    }

    /**
     * 相册标题视图。
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        /**
         * 标题视图。
         */
        TextView titleView;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(Ids.group_title);
        }

        /**
         * 绑定相册分组。
         */
        void bind(GroupEntity groupEntity) {
            titleView.setText(groupEntity.getBucketName());
        }
    }

    /**
     * 相册列表单项。
     */
    private class AlbumItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * 图片视图。
         */
        ClickAnimImageView thumbView;
        /**
         * 图标视图。
         */
        ImageView pinIcon;
        /**
         * 置顶标记视图。
         */
        ColorImageView lockView;
        /**
         * 选择框。
         */
        ColorImageView selectCheck;
        /**
         * 私密相册标志。
         */
        ImageView privateIcon;
        /**
         * 名称视图。
         */
        TextView nameView;
        /**
         * 计数视图。
         */
        TextView countView;
        /**
         * 相册分组。
         */
        GroupEntity album;

        AlbumItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(Ids.list_item_cover);
            pinIcon = itemView.findViewById(Ids.pin_icon);
            lockView = itemView.findViewById(Ids.pin_tag);
            selectCheck = itemView.findViewById(Ids.select_check);
            // The check icon is linked to its background view once per holder, not on each bind.
            selectCheck.setBackgroundView(itemView.findViewById(Ids.select_check_background));
            privateIcon = itemView.findViewById(Ids.private_icon);
            nameView = itemView.findViewById(Ids.list_item_name);
            countView = itemView.findViewById(Ids.list_item_num);
            // The holder itself handles both click and long click for the whole row.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * 绑定相册分组。
         */
        void bind(GroupEntity groupEntity) {
            ImageLoader.loadAlbumCover(activity, groupEntity, thumbView);
            countView.setText(CountFormatter.format(groupEntity.getCount()));
            nameView.setText(groupEntity.getBucketName());
            // album must be assigned before refreshState, which reads every mark from it.
            album = groupEntity;
            refreshState();
        }

        /**
         * 刷新选择效果。
         */
        void refreshState() {
            pinIcon.setVisibility(album.isPin() ? View.VISIBLE : View.GONE);
            lockView.setVisibility(album.isPin() ? View.VISIBLE : View.GONE);
            // The private mark needs privacy enabled, a non-system album and a non-empty path that
            // FileUtils.isSdCardPath accepts; the empty check runs before the path is passed on.
            boolean isPrivate = AppConfig.privacyEnabled && !AlbumHelper.isSystemAlbum(album) && !TextUtils.isEmpty(album.getPath()) && FileUtils.isSdCardPath(album.getPath());
            privateIcon.setVisibility(isPrivate ? View.VISIBLE : View.GONE);
            //选择相册
            if (selectionManager.isSelectMode()) {
                // In select mode the check box is shown and marked from the selection; outside it
                // the box is only hidden, and its selected flag is left as it was.
                boolean checked = selectionManager.isSelected(album);
                selectCheck.setVisibility(View.VISIBLE);
                selectCheck.setSelected(checked);
            } else {
                selectCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            thumbView.startClickAnim();
            if (selectionManager.isSelectMode()) {
                // The new state is the inverse of what the check box currently shows, so it relies
                // on refreshState having drawn the box from the selection.
                boolean checked = !selectCheck.isSelected();
                selectionManager.setSelected(album, checked);
                refreshAll();
            } else {
                // Outside select mode a tap opens the album in AlbumImageActivity, passing the
                // album and the albumId field.
                AlbumImageActivity.startWithType(activity, album, albumId);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            thumbView.startClickAnim();
            // A long press enters select mode and selects this album only when select mode is off;
            // in select mode it just plays the animation. Returning true consumes the event, so no
            // click follows it.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(album, true);
                refreshAll();
            }
            return true;
        }
    }

    /**
     * Callers may read or change the selection here; rows show such changes only after a refresh
     * or rebind.
     */
    public AlbumSelection getSelectionManager() {
        return selectionManager;
    }

    /**
     * 获取可见相册列表。
     */
    public List<GroupEntity> getVisibleAlbums() {
        // The loop walks a copy of the current list and builds a new result each call: for albums
        // with ids [1, 99, 2] it returns the entries with ids 1 and 2.
        List<GroupEntity> visibles = new ArrayList<>();
        List<GroupEntity> albums = new ArrayList<>(this.albums);
        for (GroupEntity album : albums) {
            if (album.getAlbumId() != 99) {
                visibles.add(album);
            }
        }
        return visibles;
    }
}
