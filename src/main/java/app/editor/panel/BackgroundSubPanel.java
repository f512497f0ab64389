package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

import app.crop.rotate.CanvasToolFragment;
import app.ids.ResourceIds;
import listener.SeekBarListener;
import loader.BitmapLoadCallback;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import transition.LoadRequest;
import util.DensityUtils;

/**
 * The blurred-photo background: the photos chosen so far (the edited one first) and an entry to
 * pick another (request 51), with the tool's blur slider (its progress is the background's mode).
 */
public class BackgroundSubPanel extends CanvasSubPanel {
    private final CanvasToolFragment host;
    private final SeekBar seekBar;
    private String path;

    public BackgroundSubPanel(final PhotoEditorActivity activity, final CanvasToolFragment host, final FitView fitView, BackgroundPanel backgroundPanel) {
        super(activity, fitView, backgroundPanel, activity.getString(R.string.e2b_blur));
        this.host = host;
        seekBar = host.getRootLayout().findViewById(ResourceIds.backgroundSeekBar);
        seekBar.setProgress(fitView.getBackgroundMode());
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    fitView.setBackgroundMode(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                seekBar.setVisibility(View.GONE);
            }
        });
        final int size = DensityUtils.dp2px(activity, 56f);
        list.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return host.getSelectedPaths().size() + 1;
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
                if (position == 0) {
                    view.setImageResource(R.drawable.e2b_add);
                    view.setBackgroundResource(0);
                } else {
                    String item = (String) host.getSelectedPaths().get(position - 1);
                    ImageLoader.load(activity, item, view);
                    view.setBackgroundResource(item.equals(getPath()) ? R.drawable.e2b_selected : 0);
                }
                view.setOnClickListener(v -> {
                    int at = holder.getAdapterPosition();
                    if (at == 0) {
                        PhotoSelectActivity.start(host, 51, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
                    } else if (at > 0) {
                        select((String) host.getSelectedPaths().get(at - 1));
                    }
                });
            }
        });
    }

    /** The photo blurred behind; the edited photo until another is chosen. */
    public String getPath() {
        return path != null ? path : (String) host.getSelectedPaths().get(0);
    }

    /** Blurs this photo behind the canvas at the slider's strength. */
    public void select(final String path) {
        this.path = path;
        ImageLoader.loadBitmap(activity, path, new BitmapLoadCallback<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, LoadRequest request) {
                fitView.setBackgroundBitmap(bitmap);
                fitView.setBackgroundMode(seekBar.getProgress());
                fitView.setBackgroundPath(path);
                backgroundPanel.setSelectedIndex(-3);
                refresh();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** Forgets the chosen photo (a picked image became the background instead). */
    public void reset() {
        path = null;
        refresh();
    }

    @Override
    public void show(RatioPanel parent) {
        super.show(parent);
        seekBar.setProgress(fitView.getBackgroundMode());
        update(true);
        refresh();
    }

    /** Shows the blur slider (while this panel shows) or hides it. */
    public void update(boolean visible) {
        seekBar.setVisibility(visible && rootView.getParent() != null ? View.VISIBLE : View.GONE);
    }
}
