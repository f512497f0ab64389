package com.prisario.gallery.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.util.AppHolder;
import data.MediaRepository;
import executor.BackgroundExecutor;

/**
 * Pull-to-refresh around a page's list. A pull re-reads the media store on the background executor
 * and then posts ImageIndexEvent, so every attached page reloads; each page ends the spinner with
 * setRefreshing(false) once its new result is shown. The list may sit deeper in the hierarchy (in a
 * SlidingSelectLayout): setTargetView names the view whose scroll position decides whether a pull
 * starts.
 */
public class AutoRefreshLayout extends SwipeRefreshLayout {
    private View targetView;

    public AutoRefreshLayout(Context context) {
        this(context, null);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> BackgroundExecutor.getInstance().execute(() -> {
            // sync posts the event itself only when rows changed; an unchanged store still reloads.
            if (MediaRepository.getInstance().sync(AppHolder.getInstance().getContext(), MediaRepository.MODE_CHANGED) == 0) {
                MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
            }
        }));
    }

    public void setTargetView(View view) {
        targetView = view;
    }

    /** While locked (e.g. in select mode) a pull does nothing. */
    public void setRefreshLocked(boolean locked) {
        setEnabled(!locked);
    }

    @Override
    public boolean canChildScrollUp() {
        return targetView != null ? targetView.canScrollVertically(-1) : super.canChildScrollUp();
    }
}
