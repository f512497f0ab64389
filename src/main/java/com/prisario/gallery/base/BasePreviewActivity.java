/*
 * Adds an in-window full-screen preview to the image screen: the content view is a FrameLayout
 * holding the inflated layout with a PreviewLayout stacked on top. Bottom system insets are
 * tracked in a static value shared by all instances and pushed to registered InsetListener
 * objects. While the preview is visible, its items, group and position are saved across recreation
 * (the items through StateStorage under a per-class key) and restored in initView, and finish()
 * drops the stored items. Pause, resume and activity results are forwarded to the PreviewLayout.
 */
package com.prisario.gallery.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.album.AdController;
import app.album.SelectionManager;

import androidx.core.view.ViewCompat;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import inset.InsetListener;

import app.ids.ResourceIds;

import util.ClassUtils;
import utils.StateStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BasePreviewActivity extends BaseImageActivity {

    public static int MODE_SINGLE = 1;
    public static int MODE_MULTIPLE = 2;

    /**
     * Static, so the value carries over between screens and only grows within the process; despite
     * its name it holds the bottom system window inset.
     */
    private static int topInset;
    public PreviewLayout previewLayout;
    /**
     * Kept free of duplicates by addInsetListener; notified in list order.
     */
    public List insetListeners = new ArrayList();
    /**
     * Shared by all instances and touched only through isPreviewLocked and setPreviewLocked.
     */
    private static boolean previewLocked;
    protected View hintView;

    public static int getTopInset() {
        return topInset;
    }

    /**
     * Class name plus a fixed suffix, so each subclass keeps its preview items in its own
     * StateStorage slot.
     */
    private String getStateKey() {
        return getClass().getName() + "out_state_preview_images";
    }

    public static boolean isPreviewLocked() {
        return previewLocked;
    }

    public static void setPreviewLocked(boolean locked) {
        previewLocked = locked;
    }

    @Override
    protected View createContentView() {
        ViewGroup container = new FrameLayout(this);
        container.addView(getLayoutInflater().inflate(getLayoutId(), null));
        // Added second so the preview draws over the inflated content.
        this.previewLayout = new PreviewLayout(this);
        container.addView(this.previewLayout);
        // Keeps the largest inset seen so far and passes it on to the registered listeners.
        ViewCompat.setOnApplyWindowInsetsListener(container, (view, insets) -> {
            // Example: topInset 0 and a bottom inset of 48 stores 48 and notifies; a later 0 is
            // ignored; a repeated 48 notifies again because the test is <=.
            if (topInset <= insets.getSystemWindowInsetBottom()) {
                topInset = insets.getSystemWindowInsetBottom();
                if (!insetListeners.isEmpty()) {
                    Iterator listener = insetListeners.iterator();
                    while (listener.hasNext()) {
                        ((InsetListener) listener.next()).onInsetChanged(topInset);
                    }
                }
            }
            return insets;
        });
        return container;
    }

    /**
     * Removing first keeps one entry per listener and moves it to the end; the immediate call
     * hands over the current inset without waiting for the next dispatch.
     */
    public void addInsetListener(InsetListener listener) {
        insetListeners.remove(listener);
        insetListeners.add(listener);
        listener.onInsetChanged(topInset);
    }

    /**
     * Sets the bottom padding to the system bottom inset on every dispatch and resets left, top
     * and right padding to zero.
     */
    protected void applyBottomInset(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    @Override
    public void finish() {
        // Dropping the stored items keeps a finished screen from restoring a stale preview;
        // recreation without finish keeps them.
        StateStorage.remove(getStateKey());
        super.finish();
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        this.hintView = findViewById(ResourceIds.hint);
        // The preview is reopened only when restoring from a bundle with non-empty stored items.
        // Any failure, including a bad cast, leaves it GONE.
        if (bundle != null) {
            try {
                List items = (List) StateStorage.get(getStateKey(), true);
                if (items != null && !items.isEmpty()) {
                    GroupEntity group = (GroupEntity) bundle.getParcelable("out_state_preview_album");
                    int index = bundle.getInt("out_state_preview_position");
                    this.previewLayout.showPreview(this, items, index, group);
                } else {
                    this.previewLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                this.previewLayout.setVisibility(View.GONE);
            }
        } else {
            this.previewLayout.setVisibility(View.GONE);
        }
        // The window is not resized or panned for the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (!AdController.enabled && hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Image loading of the screen may pause (true) while the viewer is open over it or its list
     * flings, and resume (false) afterwards.
     */
    public void onPreviewModeChanged(boolean previewMode) {
    }

    /** The screen's list: flinging it counts as preview mode (see onPreviewModeChanged). */
    public void setPreviewRecyclerView(androidx.recyclerview.widget.RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView view, int newState) {
                // Dragging and idle both report false, so only settling after a fling turns
                // preview mode on.
                onPreviewModeChanged(newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_SETTLING);
            }
        });
    }

    /**
     * Returning false makes every showPreview variant and the pause and resume forwarding do
     * nothing.
     */
    public boolean isPreviewEnabled() {
        return true;
    }

    public void showPreview(List list, int position, GroupEntity group) {
        if (isPreviewEnabled() && this.previewLayout != null) {
            this.previewLayout.showPreview(this, list, position, group);
        }
    }

    public void showPreviewAt(List list, int position, SelectionManager cls) {
        // Passes a null group.
        showPreviewAt(list, position, cls, null);
    }

    public void showPreviewAt(List list, int position, SelectionManager cls, GroupEntity group) {
        if (isPreviewEnabled() && this.previewLayout != null) {
            this.previewLayout.showPreviewForSelect(this, list, position, cls, group);
        }
    }

    public void showPreviewGroup(List list, GroupEntity group) {
        if (isPreviewEnabled() && this.previewLayout != null) {
            this.previewLayout.showPreviewAtEnd(this, list, group);
        }
    }

    public void removeInsetListener(InsetListener listener) {
        this.insetListeners.remove(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Super runs first, so the base screen's refresh for the request code happens before the
        // preview handles the same code.
        if (this.previewLayout != null) {
            this.previewLayout.handleRequestResult(requestCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPreviewEnabled() && this.previewLayout != null) {
            this.previewLayout.onHostPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPreviewEnabled() && this.previewLayout != null) {
            this.previewLayout.onHostResume();
        }
        // Repeats the hint hiding from initView so it also holds after returning to the screen.
        if (!AdController.enabled && hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only while the preview is VISIBLE. The item list goes to StateStorage instead
        // of the bundle; group and position go in the bundle.
        if (!(this.previewLayout == null || this.previewLayout.getVisibility() != View.VISIBLE)) {
            // Stored under the per-class key that initView reads back and finish removes.
            StateStorage.put(getStateKey(), this.previewLayout.getItems());
            outState.putParcelable("out_state_preview_album", this.previewLayout.getGroup());
            outState.putInt("out_state_preview_position", this.previewLayout.getCurrentIndex());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ComponentName component = intent.getComponent();
        // The bars are hidden only when the preview is visible and the intent explicitly names
        // DialogProgress; implicit intents have no component and are skipped.
        if (!(this.previewLayout == null || this.previewLayout.getVisibility() != View.VISIBLE || component == null || !ClassUtils.isSameClass(component.getClassName(), DialogProgress.class))) {
            this.previewLayout.hideBarsTemporarily();
        }
    }
}
