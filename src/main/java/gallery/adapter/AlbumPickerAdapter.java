/*
 * Shows album groups as tappable grid tiles in a HeaderAdapter and hands the tapped group back to
 * the hosting screen. Each PickerHolder draws the cover, count, name, pin marks and a
 * private-album lock. A tap is routed by the host's class to AddPrivacyActivity.openGroup,
 * MemoryAddActivity.addEntity or AddSelectPictureActivity.updateGroup. setGroups replaces both
 * lists and rebinds every row; the extra groups are only stored here and handed out by
 * getExtraGroups, which creates an empty list on first demand.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.activity.MemoryAddActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import app.album.AlbumHelper;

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
public class AlbumPickerAdapter extends HeaderAdapter {
    private final BaseActivity activity;
    private final int viewType;
    /**
     * 相册列表。
     */
    private List<GroupEntity> groups;
    /**
     * 额外相册列表。
     */
    private List<GroupEntity> extraGroups;

    public AlbumPickerAdapter(BaseActivity activity, int type) {
        this.activity = activity;
        this.viewType = type;
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with no parent, so the root's layout_ attributes are not applied at
        // inflate time.
        return new PickerHolder(activity.getLayoutInflater().inflate(Layouts.list_item_grid_album, null));
    }

    @Override
    public int getDataCount() {
        // A null group list counts as zero items, so the adapter can be attached before setGroups
        // is called.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and shift whenever the groups are replaced.
        return position;
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        // Holders of view type 0 are skipped; every other holder is cast to PickerHolder, and the
        // position given is used directly as the index into groups.
        if (holder.getItemViewType() != 0) {
            PickerHolder pickerHolder = (PickerHolder) holder;
            // Binds that carry payloads change nothing in a tile.
            if (payloads == null || payloads.isEmpty()) {
                GroupEntity groupEntity = groups.get(position);
                pickerHolder.bind(groupEntity);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every recycled holder is cast to HeaderViewHolder; only a PickerHolder has a cover image
        // to clear.
        recycleHolder((HeaderViewHolder) holder);
    }

    public void recycleHolder(HeaderViewHolder holder) {
        if (holder instanceof PickerHolder) {
            PickerHolder pickerHolder = (PickerHolder) holder;
            ImageLoader.clear(activity, pickerHolder.thumbView);
        }
    }

    /**
     * 相册列表单项。
     */
    private class PickerHolder extends HeaderViewHolder implements View.OnClickListener {
        /**
         * 图片视图。
         */
        ClickAnimImageView thumbView;
        /**
         * 图标视图。
         */
        ImageView pinView;
        /**
         * 标签视图。
         */
        ColorImageView tagView;
        /**
         * 锁定图标。
         */
        ImageView lockView;
        /**
         * 名称视图。
         */
        TextView nameView;
        /**
         * 计数视图。
         */
        TextView countView;
        /**
         * 分组。
         */
        GroupEntity group;

        PickerHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(Ids.list_item_cover);
            pinView = itemView.findViewById(Ids.pin_icon);
            tagView = itemView.findViewById(Ids.pin_tag);
            lockView = itemView.findViewById(Ids.private_icon);
            nameView = itemView.findViewById(Ids.list_item_name);
            countView = itemView.findViewById(Ids.list_item_num);
            // Only clicks are handled; there is no long-press selection in this picker.
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity groupEntity) {
            // Both pin views follow the group's pin flag together.
            pinView.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
            tagView.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
            ImageLoader.loadAlbumCover(activity, groupEntity, thumbView);
            // The lock shows only with privacy enabled, a non-system album and a path that
            // FileUtils.isSdCardPath accepts.
            boolean isPrivate = AppConfig.privacyEnabled && !AlbumHelper.isSystemAlbum(groupEntity) && FileUtils.isSdCardPath(groupEntity.getPath());
            lockView.setVisibility(isPrivate ? View.VISIBLE : View.GONE);
            countView.setText(CountFormatter.format(groupEntity.getCount()));
            nameView.setText(groupEntity.getBucketName());
            // The bound group is kept for the MemoryAddActivity route, which passes this entity
            // instead of looking the position up in groups.
            group = groupEntity;
        }

        @Override
        public void onClick(View v) {
            thumbView.startClickAnim();
            // Routing depends on the host's class, tested in this order; the host must be one of
            // the three activities, since the last branch casts without a check.
            BaseActivity activity = AlbumPickerAdapter.this.activity;
            if (activity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) activity).openGroup(groups.get(getAdapterPosition()));
            } else if (activity instanceof MemoryAddActivity) {
                ((MemoryAddActivity) activity).addEntity(group);
            } else {
                ((AddSelectPictureActivity) activity).updateGroup(groups.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Both lists are stored by reference, and every row rebinds.
     */
    public void setGroups(List<GroupEntity> groups, List<GroupEntity> extraGroups) {
        this.groups = groups;
        this.extraGroups = extraGroups;
        notifyDataSetChanged();
    }

    public List<GroupEntity> getExtraGroups() {
        // Creates an empty list the first time, so callers never get null; the same list is then
        // returned until setGroups replaces it, possibly with null again.
        if (extraGroups == null) {
            extraGroups = new ArrayList<>();
        }
        return extraGroups;
    }
}
