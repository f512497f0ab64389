package com.prisario.photoeditor.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.event.MainThreadEventBus;
import app.save.FileSaver;
import app.save.ImageSaveTask;
import app.save.SaveTaskExecutor;
import media.ImageFormats;
import media.album.photo.gallery.R;

import com.prisario.base.activity.BActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.List;

/**
 * Base of the photo editor's screens. showLoading lays a touch-blocking progress overlay over the
 * whole window while long work (rendering, saving) runs.
 */
public abstract class BaseActivity extends BActivity {
    private FrameLayout loadingView;

    public void showLoading(boolean show) {
        if (loadingView == null) {
            if (!show) {
                return;
            }
            loadingView = new FrameLayout(this);
            loadingView.setBackgroundColor(0x66000000);
            loadingView.setClickable(true);
            loadingView.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) getWindow().getDecorView()).addView(loadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
        if (show) {
            loadingView.bringToFront();
        }
    }

    /** True: the layout's toolbar (id toolbar) shows the screen's title. */
    protected boolean isToolbarEnabled() {
        return false;
    }

    /** True: the status bar takes the app's dark primary colour. */
    protected boolean isStatusBarEnabled() {
        return false;
    }

    /** Screens take the app's events (their Subscribe handlers) while they exist. */
    @Override
    protected void onContentCreated() {
        super.onContentCreated();
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getTitle());
            }
        }
        if (isStatusBarEnabled()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        MainThreadEventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Writes the result as a new picture in folder, under the loading overlay; once written, its
     * path goes back as the screen's result and the screen closes. listener and shareDelegate may be null.
     */
    protected void saveAsNewFile(Bitmap result, String folder, IPhotoSaveListener listener, IGoShareDelegate shareDelegate) {
        final ImageSaveTask task = new ImageSaveTask(() -> result, folder, ImageFormats.formats[0], null, FileSaver.MODE_NEW_FILE);
        task.setSaveListener(listener);
        task.setFinishAction(this, shareDelegate, () -> {
            showLoading(false);
            List paths = task.getResults();
            if (paths != null && !paths.isEmpty()) {
                setResult(RESULT_OK, new Intent().putExtra(PhotoEditorActivity.KEY_CROP_PATH, (String) paths.get(0)));
                finish();
            }
        });
        showLoading(true);
        SaveTaskExecutor.getInstance().execute(task);
    }

    /** The manager the editor's dialogs are shown in. */
    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }
}
