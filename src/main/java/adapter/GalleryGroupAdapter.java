/*
 * Lists gallery albums, each row showing a cover image, a name and a count. Most rows take all of
 * this from their GroupEntity, but a few bucket ids are drawn specially, and one of them takes its
 * count and cover from the GalleryCallback instead. Taps report the adapter position and the
 * entity back through the same callback.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import loader.ImageLoader;
import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.ResourceIds;

public class GalleryGroupAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    /**
     * The caller's list, kept as given; null means no rows.
     */
    private List groups;
    private GalleryCallback listener;

    public interface GalleryCallback {
        int getCount();

        ImageEntity getCover();

        void onItemClick(int i, GroupEntity groupEntity);
    }

    public GalleryGroupAdapter(AppCompatActivity appCompatActivity, GalleryCallback galleryCallback) {
        activity = appCompatActivity;
        listener = galleryCallback;
    }

    static AppCompatActivity getActivity(GalleryGroupAdapter galleryGroupAdapter) {
        return galleryGroupAdapter.activity;
    }

    static GalleryCallback getListener(GalleryGroupAdapter galleryGroupAdapter) {
        return galleryGroupAdapter.listener;
    }

    @Override
    public int getItemCount() {
        List list = groups;
        return list == null ? 0 : list.size();
    }

    public void bindItem(GalleryGroupHolder galleryGroupHolder, int i) {
        galleryGroupHolder.bind((GroupEntity) groups.get(i));
    }

    /**
     * An empty payload list falls back to the full bind through the base class. Any payload
     * reaches bindExtra, which has no body, so payload-only notifications leave the row as it was.
     */
    public void bindItemPayload(GalleryGroupHolder galleryGroupHolder, int i, List list) {
        if (list.isEmpty()) {
            super.onBindViewHolder(galleryGroupHolder, i, list);
        } else {
            galleryGroupHolder.bindExtra();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((GalleryGroupHolder) viewHolder, i);
    }

    @Override
    public GalleryGroupHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GalleryGroupHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_gallery_group, viewGroup, false));
    }

    public void setGroups(List list) {
        groups = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindItemPayload((GalleryGroupHolder) viewHolder, i, list);
    }

    class GalleryGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private GroupEntity group;
        private ImageView cover;
        private View overlayView;
        private TextView countView;
        private TextView titleView;

        public GalleryGroupHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(ResourceIds.group_cover);
            titleView = (TextView) view.findViewById(ResourceIds.group_title);
            countView = (TextView) view.findViewById(ResourceIds.group_count);
            overlayView = view.findViewById(ResourceIds.group_overlay);
            view.setOnClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            group = groupEntity;
            // Bucket 14 is filled from the callback: a count of 0 shows the empty cover and skips
            // getCover, while any other count loads the cover's display path. Its count text also
            // comes from getCount, not from the entity.
            if (groupEntity.getBucketId() == 14) {
                if (GalleryGroupAdapter.getListener(GalleryGroupAdapter.this).getCount() == 0) {
                    ImageLoader.load(GalleryGroupAdapter.getActivity(GalleryGroupAdapter.this), DrawableIds.cover_empty, cover);
                } else {
                    ImageLoader.load(GalleryGroupAdapter.getActivity(GalleryGroupAdapter.this), GalleryGroupAdapter.getListener(GalleryGroupAdapter.this).getCover().getDisplayPath(), cover);
                }
                titleView.setText(groupEntity.getBucketName());
                countView.setText(String.valueOf(GalleryGroupAdapter.getListener(GalleryGroupAdapter.this).getCount()));
            } else if (groupEntity.getBucketId() == -1) {
                // Bucket -1 shows the default cover and a blank count.
                ImageLoader.load(GalleryGroupAdapter.getActivity(GalleryGroupAdapter.this), DrawableIds.cover_default, cover);
                titleView.setText(groupEntity.getBucketName());
                countView.setText("");
            } else if (groupEntity.getBucketId() == 11) {
                // Bucket 11 clears any pending loader request on the view before setting the
                // placeholder directly, so an older load for a recycled row cannot replace it.
                ImageLoader.clear(GalleryGroupAdapter.getActivity(GalleryGroupAdapter.this), cover);
                cover.setImageResource(DrawableIds.cover_placeholder);
                titleView.setText(groupEntity.getBucketName());
                countView.setText("");
            } else {
                // All other buckets load the entity's own path and show its count.
                ImageLoader.load(GalleryGroupAdapter.getActivity(GalleryGroupAdapter.this), groupEntity.getPath(), cover);
                titleView.setText(groupEntity.getBucketName());
                countView.setText(String.valueOf(groupEntity.getCount()));
            }
            bindExtra();
        }

        public void bindExtra() {
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before a data change is laid out, and the callback receives that value as
            // is.
            GalleryGroupAdapter.getListener(GalleryGroupAdapter.this).onItemClick(getAdapterPosition(), group);
        }
    }
}
