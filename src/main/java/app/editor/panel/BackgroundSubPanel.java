package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.util.AbstractList;

import app.crop.rotate.CanvasToolFragment;
import app.freestyle.BackgroundSelector;
import app.freestyle.ResourceController;
import app.ids.ResourceIds;
import loader.BitmapLoadCallback;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import transition.LoadRequest;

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
        ResourceController.bindSlider(seekBar, rootView, fitView::setBackgroundMode);
        list.setAdapter(BackgroundSelector.images(activity, new AbstractList<String>() {
            @Override
            public String get(int index) {
                return index == 0 ? null : (String) host.getSelectedPaths().get(index - 1);
            }

            @Override
            public int size() {
                return host.getSelectedPaths().size() + 1;
            }
        }, path -> path.equals(getPath()), path -> {
            if (path == null) {
                PhotoSelectActivity.start(host, 51, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
            } else {
                select(path);
            }
        }));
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
