package app.editor.multifit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.util.List;

import app.freestyle.BackgroundSelector;
import loader.ImageLoader;
import loader.BitmapLoadCallback;
import transition.LoadRequest;

/**
 * The images of a downloaded background group (their local paths): a tap puts the image, unblurred,
 * behind every photo. Confirm marks the group (its index) selected in BgPanel.
 */
public class BgPrimaryPanel extends BgSubPanel {
    public BgPrimaryPanel(MultiFitActivity activity, MultiFitConfigure configure, BgPanel bgPanel, int groupIndex, List<String> paths, String title) {
        super(activity, configure, bgPanel, groupIndex, title);
        list.setAdapter(BackgroundSelector.images(activity, paths, path -> path.equals(configure.getBlurImagePath()), this::select));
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
