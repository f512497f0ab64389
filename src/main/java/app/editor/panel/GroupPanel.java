/*
 * Shows one downloaded group's images in the canvas tool. A tap loads the image asynchronously and
 * makes it the sharp bitmap background. It then marks this group's index in the background panel
 * and redraws the list.
 */
package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.util.List;

import app.freestyle.BackgroundSelector;
import loader.BitmapLoadCallback;
import loader.ImageLoader;
import transition.LoadRequest;

/** The images of one downloaded background group; a tap makes one the (sharp) background. */
public class GroupPanel extends CanvasSubPanel {
    private final int groupIndex;
    private final List<String> paths;

    public GroupPanel(final PhotoEditorActivity activity, final FitView fitView, final BackgroundPanel backgroundPanel, int groupIndex, List paths, String title) {
        super(activity, fitView, backgroundPanel, title);
        this.groupIndex = groupIndex;
        this.paths = paths;
        // An image is marked only while a bitmap is the background and its path equals the
        // FitView's background path.
        list.setAdapter(BackgroundSelector.images(activity, paths, path -> fitView.isBitmapBackground() && path.equals(fitView.getBackgroundPath()), this::apply));
    }

    private void apply(final String path) {
        ImageLoader.loadBitmap(activity, path, new BitmapLoadCallback<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, LoadRequest request) {
                fitView.setBackgroundBitmap(bitmap);
                // Mode 0 is the unblurred setting, so a group image always starts sharp, whatever
                // the blur slider was at.
                fitView.setBackgroundMode(0);
                fitView.setBackgroundPath(path);
                // The group's own index becomes the background panel's selected entry.
                backgroundPanel.setSelectedIndex(groupIndex);
                refresh();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
