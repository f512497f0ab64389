/*
 * Shows the collage picker's albums as cells, each with a cover, a name and a formatted count.
 * setData copies the given list into the adapter's own list and redraws everything, and a tap
 * hands the bound album to CollageSelectActivity.selectGroup.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.ArrayList;
import java.util.List;

import app.common.CountFormatter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import loader.ImageLoader;

/** The albums tab of the collage picker: a tap shows that album's photos to pick from. */
public class CollageSelectAdapter extends HeaderAdapter {
    private final CollageSelectActivity activity;
    /**
     * The adapter's own copy of the albums; changes made to the list passed to setData after the
     * call do not reach it.
     */
    private final List<GroupEntity> groups = new ArrayList<>();

    public CollageSelectAdapter(CollageSelectActivity activity) {
        this.activity = activity;
    }

    public void setData(List<GroupEntity> list) {
        groups.clear();
        groups.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    protected int getDataCount() {
        return groups.size();
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder, whatever the view type, and the casts in
        // bindHolder and onViewRecycled rely on that.
        return new GroupHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.groupPickItem, parent, false));
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        ((GroupHolder) holder).bind(groups.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Passes the cover view to ImageLoader.clear when the holder is recycled, before a later
        // bind loads another album into it.
        ImageLoader.clear(activity, ((GroupHolder) holder).cover);
    }

    private class GroupHolder extends HeaderViewHolder implements View.OnClickListener {
        final ClickAnimImageView cover;
        final TextView nameText;
        final TextView countText;
        /**
         * The album last bound, read by onClick; null until the first bind.
         */
        GroupEntity group;

        GroupHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(ResourceIds.groupCover);
            nameText = itemView.findViewById(ResourceIds.groupName);
            countText = itemView.findViewById(ResourceIds.groupCount);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity group) {
            this.group = group;
            ImageLoader.loadAlbumCover(activity, group, cover);
            nameText.setText(group.getBucketName());
            countText.setText(CountFormatter.format(group.getCount()));
        }

        @Override
        public void onClick(View v) {
            // Starts the cover's tap animation before handing the album over.
            cover.startClickAnim();
            activity.selectGroup(group);
        }
    }
}
