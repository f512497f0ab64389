package app.editor.multifit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.util.List;

import loader.ImageLoader;
import media.album.photo.gallery.R;
import loader.BitmapLoadCallback;
import transition.LoadRequest;
import util.DensityUtils;

/**
 * The images of a downloaded background group (their local paths): a tap puts the image, unblurred,
 * behind every photo. Confirm marks the group (its index) selected in BgPanel.
 */
public class BgPrimaryPanel extends BgSubPanel {
    public BgPrimaryPanel(MultiFitActivity activity, MultiFitConfigure configure, BgPanel bgPanel, int groupIndex, List<String> paths, String title) {
        super(activity, configure, bgPanel, groupIndex, title);
        final int size = DensityUtils.dp2px(activity, 56f);
        list.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return paths.size();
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
                ImageView view = (ImageView) holder.itemView;
                String path = paths.get(position);
                ImageLoader.load(activity, path, view);
                view.setBackgroundResource(path.equals(configure.getBlurImagePath()) ? R.drawable.e2b_selected : 0);
                view.setOnClickListener(v -> select(paths.get(holder.getAdapterPosition())));
            }
        });
    }

    private void select(final String path) {
        ImageLoader.loadBitmap(activity, path, new BitmapLoadCallback<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, LoadRequest request) {
                configure.setBlurImagePath(path);
                configure.setBlurBg(bitmap);
                configure.setBlurProgress(0);
                onApplied();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
