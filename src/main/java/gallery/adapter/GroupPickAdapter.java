/*
 * Lists albums to pick from, each row showing a cover, an item count, a name and an optional
 * badge. Tapping a row starts PickImageActivity for that album. Rows come from the list given to
 * setGroups and are built by HeaderAdapter's createItemHolder and bindHolder hooks. Holders of
 * view type 0 are left unbound here.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.album.AlbumHelper;
import app.common.AppConfig;
import app.common.CountFormatter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.List;

import loader.ImageLoader;

import app.util.FileUtils;

public class GroupPickAdapter extends HeaderAdapter {

    private List groups;
    private final BaseActivity activity;

    public GroupPickAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the stable id, so ids move when the list changes.
        return position;
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero data rows.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public void bindHolder(HeaderViewHolder viewHolder, int position, List payloads) {
        if (viewHolder.getItemViewType() == 0) {
            // View type 0 rows are not GroupViewHolders, so they get no bind here.
            return;
        }
        GroupViewHolder holder = (GroupViewHolder) viewHolder;
        // Any payload leaves the row as it is; only a full bind fills it.
        if (payloads == null || payloads.isEmpty()) {
            holder.bind((GroupEntity) groups.get(position));
        }
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        return new GroupViewHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.groupPickItem, viewGroup, false));
    }

    public void setGroups(List list) {
        this.groups = list;
        notifyDataSetChanged();
    }

    private class GroupViewHolder extends HeaderViewHolder implements View.OnClickListener {

        GroupEntity group;
        ClickAnimImageView cover;
        TextView countText, bucketName;
        ImageView badge;

        GroupViewHolder(View view) {
            super(view);
            cover = view.findViewById(ResourceIds.groupCover);

            badge = view.findViewById(ResourceIds.groupBadge);
            bucketName = view.findViewById(ResourceIds.groupName);
            countText = view.findViewById(ResourceIds.groupCount);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(getActivity(GroupPickAdapter.this), group, cover);
            // The badge shows only when AppConfig.showSdLogo is on, the album is not a system
            // album and its path is on the SD card.
            boolean encryptFlag = AppConfig.showSdLogo
                    && !AlbumHelper.isSystemAlbum(group)
                    && FileUtils.isSdCardPath(group.getPath());
            if (encryptFlag) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
            countText.setText(CountFormatter.format(group.getCount()));
            bucketName.setText(group.getBucketName());
            // The group is stored last; onClick uses whichever group was bound most recently.
            this.group = group;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            cover.startClickAnim();
            // Starts the picker for the album bound to this row, after the cover's click animation
            // starts.
            PickImageActivity.start(getActivity(GroupPickAdapter.this), group);
        }
    }

    static BaseActivity getActivity(GroupPickAdapter adapter) {
        return adapter.activity;
    }
}
