/*
 * Shows a flat grid of media entries with no selection handling. setImages replaces the backing
 * list and triggers a full rebind. Each cell is an ImageCellView wrapped in ImageHolder, which
 * loads the thumbnail through ImageLoader and reports taps to the optional OnItemClickListener.
 * When a holder is recycled, its image load is cleared against the same activity used to start it.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.DateFormatter2;

import java.util.ArrayList;
import java.util.List;

import loader.ImageLoader;
import widget.ImageCellView;

public class ImageAdapter2 extends HeaderAdapter {
    private final BaseActivity activity;
    private final OnItemClickListener listener;
    /**
     * setImages copies the caller's elements into this list instead of keeping the caller's
     * reference, so later changes to that list have no effect until setImages is called again.
     */
    private final List images = new ArrayList();

    public void setImages(List list) {
        this.images.clear();
        this.images.addAll(list);
        notifyDataSetChanged();
    }

    public ImageAdapter2(BaseActivity activity, OnItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        return this.images.size();
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List payloads) {
        ImageHolder photoHolder = (ImageHolder) holder;
        // A non-empty payload list means a partial update, so the full rebind, including the
        // thumbnail reload, is skipped.
        if (payloads == null ||payloads.isEmpty()) {
            photoHolder.bind((ImageEntity) this.images.get(position));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((HeaderViewHolder) holder);
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(new ImageCellView(parent.getContext()));
    }

    public void releaseHolder(HeaderViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clear(this.activity, imageHolder.photoView);
        }
    }

    private class ImageHolder extends HeaderViewHolder implements ImageCellView.ImageCellListener {
        ImageEntity image;
        ImageCellView photoView;

        ImageHolder(View view) {
            super(view);
            this.photoView = (ImageCellView) view;
            this.photoView.setListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.load(activity, image, this.photoView);
            // Non-image entries show their duration as info text, and the badge is visible only
            // below five columns: with 4 columns it shows, with 5 it hides. Images get empty info
            // text instead, so a recycled cell never keeps an old duration.
            if (!image.isImage()) {
                this.photoView.setInfoText(DateFormatter2.formatDuration(image.getDuration()));
                this.photoView.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
            } else {
                this.photoView.setInfoText("");
            }
            this.photoView.setLabel(AlbumNameHelper.getLabel(image));
        }

        @Override
        public void onItemClick(boolean clickCheckBox) {
            if (ImageAdapter2.this.listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder is
                // being removed, and that value is passed through unchanged.
                ImageAdapter2.this.listener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onLongPress(boolean selected) {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }
}
