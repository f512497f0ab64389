package com.prisario.photoeditor.base;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.event.MainThreadEventBus;
import media.album.photo.gallery.R;

import com.prisario.base.activity.BActivity;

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

    /** The manager the editor's dialogs are shown in. */
    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }
}
