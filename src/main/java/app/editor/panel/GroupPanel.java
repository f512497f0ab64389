package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.util.List;

import loader.BitmapLoadCallback;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import transition.LoadRequest;
import util.DensityUtils;

/** The images of one downloaded background group; a tap makes one the (sharp) background. */
public class GroupPanel extends CanvasSubPanel {
    private final int groupIndex;
    private final List<String> paths;

    public GroupPanel(final PhotoEditorActivity activity, final FitView fitView, final BackgroundPanel backgroundPanel, int groupIndex, List paths, String title) {
        super(activity, fitView, backgroundPanel, title);
        this.groupIndex = groupIndex;
        this.paths = paths;
        final int size = DensityUtils.dp2px(activity, 56f);
        list.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return GroupPanel.this.paths.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView view = new ImageView(activity);
                view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                String path = GroupPanel.this.paths.get(position);
                ImageLoader.load(activity, path, (ImageView) holder.itemView);
                holder.itemView.setBackgroundResource(fitView.isBitmapBackground() && path.equals(fitView.getBackgroundPath()) ? R.drawable.e2b_selected : 0);
                holder.itemView.setOnClickListener(v -> apply(GroupPanel.this.paths.get(holder.getAdapterPosition())));
            }
        });
    }

    private void apply(final String path) {
        ImageLoader.loadBitmap(activity, path, new BitmapLoadCallback<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, LoadRequest request) {
                fitView.setBackgroundBitmap(bitmap);
                fitView.setBackgroundMode(0);
                fitView.setBackgroundPath(path);
                backgroundPanel.setSelectedIndex(groupIndex);
                refresh();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
