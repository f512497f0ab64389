/*
 * Builds the blur-background panel of the multi-fit editor as a horizontal list. Its first item
 * opens the photo picker (request 51), the second blurs each photo behind itself, and the rest are
 * images picked so far. Choices write to MultiFitConfigure and call activity.updateBackground;
 * picking an image also marks entry -3 selected in BgPanel. attach shows the panel and the
 * activity's blur seek bar, and onBackPressed hides the bar again. The picked result comes back
 * through updateImage.
 */
package app.editor.multifit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.util.ArrayList;
import java.util.List;

import app.ids.ResourceIds;
import callback.OnBackPressedListener;
import listener.SeekBarListener;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import loader.BitmapLoadCallback;
import transition.LoadRequest;
import util.DensityUtils;

/**
 * The blur background (entry -3 of BgPanel): what is blurred (each photo itself, or an image the
 * user picked, request 51) and how strongly, on the screen's blur seek bar, shown while this panel
 * is.
 */
public class BlurPanel implements OnBackPressedListener {
    private final MultiFitActivity activity;
    private final MultiFitConfigure configure;
    private final BgPanel bgPanel;
    private final View rootView;
    private final CustomSeekBar seekBar;
    /**
     * Picked image paths, newest first; only updateImage adds to this list, and nothing removes
     * from it.
     */
    private final List<String> paths = new ArrayList<>();
    private final RecyclerView.Adapter adapter;

    @SuppressLint("ClickableViewAccessibility")
    public BlurPanel(MultiFitActivity activity, MultiFitConfigure configure, BgPanel bgPanel) {
        this.activity = activity;
        this.configure = configure;
        this.bgPanel = bgPanel;
        rootView = activity.getLayoutInflater().inflate(R.layout.e2b_multifit_sub_panel, null);
        // Consumes every touch so taps do not reach the views under the panel.
        rootView.setOnTouchListener((v, event) -> true);
        ((TextView) rootView.findViewById(R.id.e2bSubTitle)).setText(R.string.e2b_blur);
        rootView.findViewById(R.id.e2bSubBack).setOnClickListener(v -> activity.onBackPressed());
        // Back and confirm both only call activity.onBackPressed. A blur choice is applied as soon
        // as it is tapped, and this panel keeps no earlier background to restore.
        rootView.findViewById(R.id.e2bSubConfirm).setOnClickListener(v -> activity.onBackPressed());
        seekBar = activity.findViewById(ResourceIds.blurSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The blur strength is stored and the background rebuilt once per drag, when the
                // finger lifts, not on each progress step.
                configure.setBlurProgress(bar.getProgress());
                activity.updateBackground();
            }
        });
        RecyclerView list = rootView.findViewById(R.id.e2bSubList);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        final int size = DensityUtils.dp2px(activity, 56f);
        // position 0 picks an image, 1 is each photo itself, then the picked images
        adapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                // Two fixed items come before the picked paths, so 3 picked images give 5 items.
                return paths.size() + 2;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView view = new ImageView(activity);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
                // The margin on each side is one eighth of the item size; at 56dp that is 7dp.
                params.setMargins(size / 8, size / 8, size / 8, size / 8);
                view.setLayoutParams(params);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ImageView view = (ImageView) holder.itemView;
                // Positions 0 and 1 have no image path. Position 2 maps to paths[0], the newest
                // pick.
                String path = position < 2 ? null : paths.get(position - 2);
                if (position == 0) {
                    view.setImageResource(R.drawable.e2b_add);
                } else if (position == 1) {
                    view.setImageResource(R.drawable.e2b_photo);
                } else {
                    ImageLoader.load(activity, path, view);
                }
                // Position 1 is highlighted when no image path is set, because its path is null
                // and equal treats two nulls as equal. Position 0 is never highlighted.
                boolean selected = position > 0 && equal(path, configure.getBlurImagePath());
                view.setBackgroundResource(selected ? R.drawable.e2b_selected : 0);
                view.setOnClickListener(v -> {
                    // Reads the adapter position at click time rather than the position bound
                    // earlier, so the click stays correct after the list shifts.
                    int at = holder.getAdapterPosition();
                    if (at == 0) {
                        PhotoSelectActivity.open(activity, 51, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
                    } else if (at == 1) {
                        configure.setNotSameBg();
                        activity.updateBackground();
                        // Redraws the list so the highlight follows the new state in configure.
                        notifyDataSetChanged();
                    } else if (at > 1) {
                        select(paths.get(at - 2));
                    }
                });
            }
        };
        list.setAdapter(adapter);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public void attach(PanelHost host) {
        // The panel is added to the host only once; later calls only refresh the seek bar and the
        // list.
        if (rootView.getParent() == null) {
            host.showPanel(this, rootView);
        }
        // The seek bar gets the stored blur strength before it is made visible.
        seekBar.setProgress(configure.getBlurProgress());
        ((View) seekBar.getParent()).setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /** Takes the panel off when it is shown. */
    public void hide() {
        if (rootView.getParent() != null) {
            // Leaves through the activity's back handling instead of removing the view directly.
            activity.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        ((View) seekBar.getParent()).setVisibility(View.INVISIBLE);
    }

    /** The picked image being blurred; null while each photo is blurred behind itself. */
    public String getImagePath() {
        return configure.getBlurImagePath();
    }

    /** A picked image (request 51) joins the list and becomes the blurred background. */
    public void updateImage(String path) {
        if (!paths.contains(path)) {
            // New paths go to the front. A path already in the list keeps its place but is still
            // selected again.
            paths.add(0, path);
        }
        select(path);
    }

    private void select(final String path) {
        ImageLoader.loadBitmap(activity, path, new BitmapLoadCallback<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, LoadRequest request) {
                configure.setBlurImagePath(path);
                configure.setBlurBg(bitmap);
                activity.updateBackground();
                // -3 is this blur entry in BgPanel, so it becomes the selected background there.
                bgPanel.setSelectedResource(-3);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
