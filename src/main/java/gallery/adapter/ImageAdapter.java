/*
 * Shows a flat grid of image thumbnails in a HeaderAdapter and reports taps to an
 * OnItemClickListener by adapter position. setItems copies the given entities into the adapter's
 * own list and rebinds every row. bindHolder loads each thumbnail through ImageLoader unless the
 * activity has already been destroyed.
 */
package gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import res.Ids;
import res.Layouts;

import loader.ImageLoader;

public class ImageAdapter extends HeaderAdapter {
    /**
     * Held per instance, so the holders of this adapter report to the listener given to it.
     */
    public OnItemClickListener clickListener;
    private final BaseActivity activity;
    /**
     * 图片列表。
     */
    private final List<ImageEntity> items = new ArrayList<>();

    public ImageAdapter(BaseActivity activity, OnItemClickListener onClickListener) {
        this.activity = activity;
        clickListener = onClickListener;
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(Layouts.background_item_thumbnail, parent, false));
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        ImageHolder imageHolder = (ImageHolder) holder;
        ImageEntity item = items.get(position);
        // Once the activity is destroyed the thumbnail is left unloaded, so ImageLoader is never
        // called with a destroyed activity.
        if (activity.isDestroyed()) {
            return;
        }
        ImageLoader.loadImage(activity, item, imageHolder.thumbView);
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    private class ImageHolder extends HeaderViewHolder implements View.OnClickListener {
        /**
         * 图片视图。
         */
        ImageView thumbView;

        public ImageHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(Ids.thumbnail);
            // The whole cell is the click target, and the holder handles the click itself.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The listener receives the adapter position, which is RecyclerView.NO_POSITION
                // (-1) if the row is being removed; a null listener ignores taps.
                clickListener.onItemClick(getAdapterPosition());
            }
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The entities are copied, so later changes to the argument do not affect the adapter; a null
     * argument throws from addAll.
     */
    public void setItems(List<ImageEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

}
