/*
 * Shows the candidate images for a collage in a grid, with each cell's badge counting how many
 * times that image's key appears in the current CollageSelection. setImages supplies the list. A
 * full bind loads the thumbnail, the badge icon and the count. A "check" payload from
 * refreshChecked recomputes only the count. Clicks go back to CollageSelectActivity: the action
 * view opens the bucket popup, and any other tap toggles the image in the selection. The counts
 * change only after refreshChecked is called.
 */
package gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.CollageSelection;
import app.common.AlbumNameHelper;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import loader.ImageLoader;

public class CollageImageAdapter extends RecyclerView.Adapter<CollageImageAdapter.ImageViewHolder> {

    private final CollageSelectActivity activity;
    private final CollageSelection selection;
    /**
     * Stays null until setImages is called; getItemCount then reports zero rows.
     */
    private List images;

    public CollageImageAdapter(CollageSelectActivity activity, CollageSelection selection) {
        this.activity = activity;
        this.selection = selection;
    }

    @Override
    public int getItemCount() {
        if (images == null) {
            return 0;
        }
        return images.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position, List payloads) {
        // With no payload, super dispatches to the two-argument onBindViewHolder for a full bind;
        // any payload, such as "check", just refreshes the count and leaves the thumbnail as
        // loaded.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateCount();
        }
    }

    public void refreshChecked() {
        // Rebinds every row with the "check" payload, so each visible holder reruns updateCount
        // without reloading its image.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind((ImageEntity) images.get(position));
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.collageImageItem, parent, false));
    }

    @Override
    public void onViewRecycled(ImageViewHolder holder) {
        recycleViewHolder(holder);
    }

    public void recycleViewHolder(ImageViewHolder holder) {
        ImageLoader.clear(activity, holder.thumb);
    }

    public void setImages(List list) {
        this.images = list;
        // The whole list is replaced by reference, so every row is rebound.
        notifyDataSetChanged();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageEntity image;
        private final TextView countText;
        private final ImageView checkIcon;
        private final LinearLayout selectedBadge;
        private final ImageView thumb;

        public ImageViewHolder(View view) {
            super(view);
            this.thumb = view.findViewById(ResourceIds.collageImage);

            this.selectedBadge = view.findViewById(ResourceIds.collageCountLayout);
            this.countText = view.findViewById(ResourceIds.collageCount);
            this.checkIcon = view.findViewById(ResourceIds.collageImageMark);
            view.findViewById(ResourceIds.collageImageAction).setOnClickListener(this);
            // The action view and the whole row share this listener; onClick tells them apart by
            // view id.
            view.setOnClickListener(this);
        }

        public void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(getActivity(CollageImageAdapter.this), image, this.thumb);
            this.checkIcon.setVisibility(AlbumNameHelper.hasBadge(image) ? View.VISIBLE : View.GONE);
            updateCount();
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // A holder whose row is being removed or has not been laid out yet has no position, so
            // the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == ResourceIds.collageImageAction) {
                getActivity(CollageImageAdapter.this).showBucketPopup(CollageImageAdapter.this.getImages(CollageImageAdapter.this), getAdapterPosition());
            } else {
                getActivity(CollageImageAdapter.this).toggleImage((ImageEntity) CollageImageAdapter.this.getImages(CollageImageAdapter.this).get(getAdapterPosition()));
            }
        }

        // How many times this image is in the current selection
        public int countSelected() {
            // Scans the whole selection for every call and compares keys with equals, so
            // this.image must be bound and keys non-null; selected keys [a, b, a] give 2 for image
            // a.
            int count = 0;
            for (ImageEntity entity : (List<ImageEntity>) getSelection(CollageImageAdapter.this).getSelected()) {
                if (entity.getKey().equals(this.image.getKey())) {
                    count++;
                }
            }
            return count;
        }

        public void updateCount() {
            int count = countSelected();
            this.countText.setText(String.valueOf(count));
            // A count of zero hides the badge; any positive count shows it with the number.
            if (count == 0) {
                this.selectedBadge.setVisibility(View.GONE);
            } else {
                this.selectedBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    static CollageSelectActivity getActivity(CollageImageAdapter adapter) {
        return adapter.activity;
    }

    static CollageSelection getSelection(CollageImageAdapter adapter) {
        return adapter.selection;
    }

    static List getImages(CollageImageAdapter adapter) {
        return adapter.images;
    }
}
