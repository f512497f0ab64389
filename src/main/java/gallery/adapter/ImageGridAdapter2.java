/*
 * Shows a copied list of images as fixed-width cells, each with its thumbnail, a duration label
 * for non-images and a badge when AlbumNameHelper says so. setImages replaces the list and redraws
 * everything. getDataCount and createItemHolder give HeaderAdapter the count and new cells, and
 * bindHolder sizes and fills them. onViewRecycled clears a cell's image when it leaves the screen.
 * A tap opens the host's viewer on the full list, starting at the tapped image.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.ArrayList;
import java.util.List;

import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.DateFormatter2;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.util.DisplayUtils;
import loader.ImageLoader;

/**
 * A horizontal strip of images (the home page's recent, favourite and shared rows), sized like
 * the album preview strips; a tap opens the viewer on the whole list.
 */
public class ImageGridAdapter2 extends HeaderAdapter {
    private final BaseActivity activity;
    private final List<ImageEntity> images = new ArrayList<>();

    public ImageGridAdapter2(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The caller's list is copied, so changing it afterwards does not change the strip until
     * setImages is called again.
     */
    public void setImages(List<ImageEntity> list) {
        images.clear();
        images.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    protected int getDataCount() {
        return images.size();
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.albumPreviewItem, parent, false));
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        // Same width as AlbumPreviewAdapter's cells: the screen over the view mode plus a half.
        float ratio = ViewConfig.getInstance().getViewMode() + (DisplayUtils.isLandscape(activity) ? 1.5f : 0.5f);
        // For example, view mode 3 in portrait gives a ratio of 3.5, so a 1080 px screen makes
        // each cell 308 px wide; in landscape the ratio is 4.5, giving 240 px.
        holder.itemView.getLayoutParams().width = (int) (DisplayUtils.getScreenWidth(activity) / ratio);
        // A payload-only rebind still updates the width but leaves the bound image and labels as
        // they are.
        if (payloads.isEmpty()) {
            ((ImageHolder) holder).bind(images.get(position));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ImageLoader.clear(activity, ((ImageHolder) holder).imageView);
    }

    private class ImageHolder extends HeaderViewHolder implements View.OnClickListener {
        final ClickAnimImageView imageView;
        final View badgeLayout;
        final View durationLayout;
        final TextView durationText;
        /**
         * The entity last bound to this cell; onClick uses it to find the starting position.
         */
        ImageEntity image;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceIds.previewImage);
            badgeLayout = itemView.findViewById(ResourceIds.badgeLayout);
            durationLayout = itemView.findViewById(ResourceIds.durationLayout);
            durationText = itemView.findViewById(ResourceIds.durationText);
            imageView.setOnClickListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.load(activity, image, imageView);
            durationLayout.setVisibility(image.isImage() ? View.GONE : View.VISIBLE);
            // The text is cleared for images so a reused cell does not keep an earlier video's
            // duration.
            durationText.setText(image.isImage() ? "" : DateFormatter2.formatDuration(image.getDuration()));
            badgeLayout.setVisibility(AlbumNameHelper.hasBadge(image) ? View.VISIBLE : View.GONE);
        }

        /**
         * The host activity must be a BasePreviewActivity or the cast throws; indexOf matches by
         * equals, so with duplicate entries the viewer opens at the first one.
         */
        @Override
        public void onClick(View v) {
            imageView.startClickAnim();
            ((BasePreviewActivity) activity).showPreview(images, images.indexOf(image), null);
        }
    }
}
