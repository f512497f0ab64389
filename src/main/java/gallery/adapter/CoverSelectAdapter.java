/*
 * Fills a grid from a mixed list of title entries and images: title rows are inflated from the
 * section title layout and image rows are ImageCellViews. A tap on an image either sets it as the
 * cover through SetCoverActivity or returns it through ImageActions, depending on the host
 * activity's class. Long presses do nothing.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.DateFormatter2;
import app.common.ImageActions;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import loader.ImageLoader;
import widget.ImageCellView;

/**
 * A grid of images, with or without date titles, to pick one from: on SetCoverActivity the tap
 * makes it the album cover, elsewhere (the pick screens) it is handed back to the calling app.
 */
public class CoverSelectAdapter extends BaseImageAdapter {
    private final BaseActivity activity;

    public CoverSelectAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the shared items list with the given entries and rebinds every row; title entries
     * must be BaseImageEntity and image entries ImageEntity, as the bind methods cast them.
     */
    public void setData(List list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createPrimaryHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.itemSectionTitle, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createSecondaryHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(new ImageCellView(parent.getContext()));
    }

    @Override
    public void bindPrimary(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        ((TitleHolder) holder).titleView.setText(((BaseImageEntity) items.get(position)).getTitle());
    }

    @Override
    public void bindSecondary(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        ((ImageHolder) holder).bind((ImageEntity) items.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Title rows hold no image, so only image cells have a load to clear.
        if (holder instanceof ImageHolder) {
            ImageLoader.clear(activity, ((ImageHolder) holder).cell);
        }
    }

    private static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.title);
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements ImageCellView.ImageCellListener {
        final ImageCellView cell;
        /**
         * The image last bound, read by the tap handler.
         */
        ImageEntity image;

        ImageHolder(View itemView) {
            super(itemView);
            cell = (ImageCellView) itemView;
            cell.setListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(activity, image, cell);
            // Images get an empty info text; any other entry gets its duration formatted by
            // DateFormatter2.
            cell.setInfoText(image.isImage() ? "" : DateFormatter2.formatDuration(image.getDuration()));
            cell.setLabel(AlbumNameHelper.getLabel(image));
            cell.setBadgeVisible(AlbumNameHelper.hasBadge(image));
            // The info shows only in narrow grids: with 4 columns it is visible, with 5 or more it
            // is hidden.
            cell.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
        }

        @Override
        public void onItemClick(boolean inCheckArea) {
            // inCheckArea is ignored, so the whole cell acts as one tap target.
            cell.startClickAnim();
            if (activity instanceof SetCoverActivity) {
                ((SetCoverActivity) activity).setCover(image);
            } else {
                ImageActions.returnPickedImage(activity, image);
            }
        }

        /**
         * Left empty: a long press neither picks an image nor sets a cover.
         */
        @Override
        public void onLongPress(boolean inCheckArea) {
        }
    }
}
