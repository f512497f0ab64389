/*
 * Shows up to the first ten images of a group as fixed-width preview cells. setImages copies the
 * given list into images and rebinds everything. bindHolder sizes each cell from the screen width
 * and view mode, then fills it through AlbumPreviewHolder.bindImage unless the bind carries a
 * payload. The cell at index 9 gets an overlay, and tapping it opens the whole album for group. A
 * tap on any other cell previews the full image list, not just the ten shown, starting at the
 * tapped image. Recycled holders have their image load cleared.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.DateFormatter2;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import loader.ImageLoader;
import theme.ThemeManager;

public class AlbumPreviewAdapter extends HeaderAdapter {
    private final BaseActivity activity;
    private final GroupEntity group;
    private final List<ImageEntity> images = new ArrayList<>();

    public AlbumPreviewAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    @Override
    public int getDataCount() {
        // Caps the strip at ten cells even when images holds more; previews still receive the full
        // list.
        return Math.min(images.size(), 10);
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        AlbumPreviewHolder previewHolder = (AlbumPreviewHolder) holder;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) previewHolder.container.getLayoutParams();
        // The divisor is the view mode plus 1.5 in landscape or plus 0.5 in portrait. For a view
        // mode of 3 on a 1080 px wide portrait screen that gives 3.5, so each cell is 308 px wide.
        float ratio = ViewConfig.getInstance().getViewMode() + (DisplayUtils.isLandscape(activity) ? 1.5f : 0.5f);
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(activity) / ratio);
        // Width is set before the payload check, so payload-only rebinds still resize the cell
        // without reloading its image.
        if (payloads != null && !payloads.isEmpty()) {
            return;
        }
        // position is used directly as an index into images, so it must stay below getDataCount.
        previewHolder.bindImage(position);
    }

    /**
     * Asks the image loader to clear the view, so a recycled cell does not keep the previous image
     * load.
     */
    public void releaseHolder(HeaderViewHolder holder) {
        if (holder instanceof AlbumPreviewHolder) {
            AlbumPreviewHolder previewHolder = (AlbumPreviewHolder) holder;
            ImageLoader.clear(activity, previewHolder.imageView);
        }
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AlbumPreviewHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.albumPreviewItem, parent, false));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((HeaderViewHolder) holder);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter, then
     * rebinds the whole strip.
     */
    public void setImages(List<ImageEntity> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    private class AlbumPreviewHolder extends HeaderViewHolder implements View.OnClickListener {
        ConstraintLayout container;
        ClickAnimImageView imageView;
        TextView dateText;
        ImageEntity image;
        /**
         * True only for the cell at index 9, which under the ten-item cap is the last cell that
         * can appear.
         */
        boolean isLastVisible;
        ImageView actionIcon;
        View lastOverlay;
        LinearLayout iconLayout;
        LinearLayout dateLayout;

        AlbumPreviewHolder(View itemView) {
            super(itemView);
            container = (ConstraintLayout) itemView.findViewById(ResourceIds.previewContainer);
            lastOverlay = itemView.findViewById(ResourceIds.moreOverlay);
            imageView = itemView.findViewById(ResourceIds.previewImage);
            iconLayout = itemView.findViewById(ResourceIds.badgeLayout);
            dateLayout = itemView.findViewById(ResourceIds.durationLayout);
            actionIcon = itemView.findViewById(ResourceIds.durationIcon);
            dateText = itemView.findViewById(ResourceIds.durationText);
            imageView.setOnClickListener(this);
        }

        void bindImage(int position) {
            image = images.get(position);
            // the tenth item opens the whole album
            isLastVisible = position == 9;
            ImageLoader.load(activity, image, imageView);

            if (!image.isImage()) {
                dateText.setText(DateFormatter2.formatDuration(image.getDuration()));
                int columnCount = ViewConfig.getInstance().getColumnCount();
                actionIcon.setVisibility(columnCount < 5 ? View.VISIBLE : View.GONE);
                dateLayout.setVisibility(View.VISIBLE);
            } else {
                dateLayout.setVisibility(View.GONE);
            }
            iconLayout.setVisibility(AlbumNameHelper.hasBadge(image) ? View.VISIBLE : View.GONE);
            lastOverlay.setVisibility(isLastVisible ? View.VISIBLE : View.GONE);
            // The overlay background is chosen on every bind from the current theme's darkness, so
            // a rebind picks up a theme change.
            lastOverlay.setBackgroundResource(ThemeManager.getInstance().getCurrentTheme().isDark() ? DrawableIds.moreOverlayDark : DrawableIds.moreOverlayLight);
        }

        @Override
        public void onClick(View v) {
            imageView.startClickAnim();
            // indexOf finds the first equal entry, so if the list holds duplicates the preview
            // starts at the earliest one.
            if (isLastVisible) {
                AlbumImageActivity.start(activity, group);
            } else {
                ((BasePreviewActivity) activity).showPreview(images, images.indexOf(image), group);
            }
        }
    }
}
