package gallery.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import java.util.List;

import app.ids.DrawableIds;
import app.player.PlayerManager;
import loader.ImageLoader;
import widget.ZoomImageView;

/**
 * The pages of the full-screen viewer (a ViewPager2): each shows one item whole, zoomable; a
 * video shows a frame with a play button that starts the player on the list. A tap on a page
 * shows or hides the host's bars. The list is the caller's, so its changes show after a notify;
 * the "RESET" payload (also sent by refreshItem) only zooms a page back out.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PageViewHolder> {
    private final BaseActivity activity;
    private final List<ImageEntity> items;

    public PreviewAdapter(BaseActivity activity, List<ImageEntity> items) {
        this.activity = activity;
        this.items = items;
    }

    public List<ImageEntity> getItems() {
        return items;
    }

    /** Zooms the page at position back to the whole picture (e.g. the page just left). */
    public void refreshItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position, "RESET");
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageViewHolder(page);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.imageView.reset();
        }
    }

    @Override
    public void onViewRecycled(PageViewHolder holder) {
        ImageLoader.clear(activity, holder.imageView);
    }

    /** Shows or hides the bars of whatever hosts the pager. */
    private void toggleBars(View page) {
        for (ViewParent parent = page.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof PreviewLayout) {
                ((PreviewLayout) parent).toggleBars();
                return;
            }
        }
        if (activity instanceof PhotoPreviewTrashActivity) {
            ((PhotoPreviewTrashActivity) activity).toggleBars();
        } else if (activity instanceof PhotoPreviewIntentActivity) {
            ((PhotoPreviewIntentActivity) activity).updateControlsVisibility();
        }
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        final ZoomImageView imageView;
        final ImageView playButton;
        ImageEntity entity;

        PageViewHolder(FrameLayout page) {
            super(page);
            imageView = new ZoomImageView(page.getContext());
            page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            playButton = new ImageView(page.getContext());
            playButton.setImageResource(DrawableIds.previewPlay);
            int size = Math.round(64 * page.getResources().getDisplayMetrics().density);
            page.addView(playButton, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            imageView.setOnClickListener(v -> toggleBars(page));
            playButton.setOnClickListener(v -> {
                PlayerManager.getInstance().play(items, entity, 0);
                VideoPlayActivity.open(activity, true);
            });
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            playButton.setVisibility(entity.isImage() ? View.GONE : View.VISIBLE);
            if (!activity.isDestroyed()) {
                ImageLoader.display(activity, entity, imageView);
            }
        }
    }
}
