/*
 * Shows thumbnails loaded from a list of path strings, with a check mark on the row whose position
 * equals listener.getSelected(). A click on any other row reports its position and path, then
 * refreshes every row with the "check" payload. A click on the row already selected does nothing.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import loader.ImageLoader;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    private List items;
    private ThumbnailListener listener;
    private AppCompatActivity activity;

    public ThumbnailAdapter(AppCompatActivity activity, List punchbackground, ThumbnailListener listener) {
        this.activity = activity;
        // Held by reference; each item is cast to String when bound or clicked.
        this.items = punchbackground;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ThumbnailViewHolder) holder).bind(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Without a payload the base call routes to the two-argument overload, which reloads the
        // image.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((ThumbnailViewHolder) holder).updateSelection(position);
        }
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.itemThumbnail, parent, false));
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private ImageView checkMark;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds.thumbnailImage);
            checkMark = itemView.findViewById(ResourceIds.checkImage);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            ImageLoader.load(activity, (String) items.get(position), thumbnail);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // GONE rather than INVISIBLE, so an unselected row reserves no space for the mark.
            if (listener.getSelected() == position) {
                checkMark.setVisibility(View.VISIBLE);
            } else {
                checkMark.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Clicking the selected row again sends nothing and skips the refresh.
            if (listener.getSelected() != position) {
                listener.onSelect(position, (String) items.get(position));

                refreshSelection();
            }
        }
    }

    public interface ThumbnailListener {
        void onSelect(int position, String path);

        int getSelected();
    }
}
