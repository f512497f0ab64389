package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.ArrayList;
import java.util.List;

import app.album.AlbumSelection;
import app.common.AppConfig;
import app.common.CountFormatter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import loader.ImageLoader;

/**
 * The grid of video albums. A tap opens the album's videos, or toggles it in select mode; a long
 * press starts select mode with the album selected.
 */
public class AlbumAdapter3 extends HeaderAdapter {
    private final BaseActivity activity;
    private final RecyclerView recyclerView;
    private final AlbumSelection selector;
    private final List<GroupEntity> albums = new ArrayList<>();

    public AlbumAdapter3(BaseActivity activity, RecyclerView recyclerView, AlbumSelection selector) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.selector = selector;
    }

    public void setData(List<GroupEntity> data) {
        albums.clear();
        albums.addAll(data);
        if (selector.isSelectMode()) {
            selector.retainSelected(albums);
        }
        notifyDataSetChanged();
    }

    /** The live list of albums. */
    public List<GroupEntity> getData() {
        return albums;
    }

    /** How many albums can be selected: all of them. */
    public int getNormalCount() {
        return albums.size();
    }

    /** Redraws the check marks only. */
    public void refreshChecked() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    protected int getDataCount() {
        return albums.size();
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.itemAlbum, parent, false));
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        AlbumHolder albumHolder = (AlbumHolder) holder;
        if (payloads.isEmpty()) {
            albumHolder.bind(albums.get(position));
        } else {
            albumHolder.updateCheck();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ImageLoader.clear(activity, ((AlbumHolder) holder).cover);
    }

    private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ClickAnimImageView cover;
        final ColorImageView check;
        final TextView nameText;
        final TextView countText;
        GroupEntity album;

        AlbumHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(ResourceIds.albumCover);
            check = itemView.findViewById(ResourceIds.albumCheck);
            check.setLinkedView(itemView.findViewById(ResourceIds.albumCheckBg));
            nameText = itemView.findViewById(ResourceIds.albumName);
            countText = itemView.findViewById(ResourceIds.albumCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(GroupEntity album) {
            this.album = album;
            ImageLoader.loadAlbumCover(activity, album, cover);
            nameText.setText(album.getBucketName());
            countText.setText(CountFormatter.format(album.getCount()));
            updateCheck();
        }

        void updateCheck() {
            if (selector.isSelectMode()) {
                boolean selected = selector.isSelected(album);
                check.setVisibility(View.VISIBLE);
                check.setSelected(selected);
                check.setChecked(selected);
            } else {
                check.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            cover.startClickAnim();
            if (!selector.isSelectMode()) {
                AlbumImageActivity.startWithType(activity, album, AppConfig.dataTypeVideo);
                return;
            }
            int position = getAdapterPosition();
            if (position >= 0) {
                recyclerView.smoothScrollToPosition(position);
            }
            selector.setSelected(album, !check.isSelected());
            refreshChecked();
        }

        @Override
        public boolean onLongClick(View v) {
            cover.startClickAnim();
            if (!selector.isSelectMode()) {
                selector.setSelectMode(true);
                selector.setSelected(album, true);
                refreshChecked();
            }
            return true;
        }
    }
}
