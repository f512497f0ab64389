/*
 * Base class for a page that attaches to and detaches from a parent view and loads its data off
 * the calling thread. `attach` puts `rootView` into the given parent, clears `detachedFlag` and,
 * when `needsLoad` allows, calls `refreshData`. `refreshData` goes through `loadAsync` and
 * `execute`, which submit a `LoadTask`. The task runs `doInBackground` and then posts
 * `onPostExecute` to the UI thread. `detach` sets the flag and removes the view, so work that is
 * still queued or running for a detached page is dropped. Subclasses supply the view and override
 * the load hooks.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.menu.MenuItem2;
import app.menu.MenuPopupBase;

import executor.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePage implements MenuPopupBase.MenuItemListener {
    protected BaseActivity activity;
    protected View rootView;
    /**
     * Starts true, so a task that runs before the first `attach`, or after any `detach`, returns
     * without loading anything.
     */
    private final AtomicBoolean detachedFlag = new AtomicBoolean(true);

    public BasePage(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
    }

    public void attach(ViewGroup viewGroup) {
        detachedFlag.set(false);
        if (rootView == null) {
            rootView = createView();
        }
        // `attach` may be called again while the view is still in a parent, so it is added only
        // when it has none. This avoids adding a view that already has a parent.
        if (rootView.getParent() == null) {
            viewGroup.addView(rootView);
        }
        if (needsLoad()) {
            refreshData();
        }
    }

    public void detach() {
        detachedFlag.set(true);
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
    }

    public List buildActionItems() {
        return null;
    }

    public List buildOverflowItems() {
        return null;
    }

    public View createView() {
        return rootView;
    }

    public List getExtraItems() {
        return null;
    }

    public boolean needsLoad() {
        return true;
    }

    public boolean runsOnBackgroundPool() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void refreshData() {
        loadAsync(null);
    }

    public void loadAsync(Object obj) {
        if (runsOnBackgroundPool()) {
            execute(BackgroundExecutor.getPoolExecutor(), obj);
        } else {
            execute(BackgroundExecutor.getInstance(), obj);
        }
    }

    protected void execute(Executor executor, Object obj) {
        // The key is the page's `toString()`. Without an override, that is the default `Object`
        // form built from the class name and identity hash, so tasks from one page instance
        // compare equal.
        executor.execute(new LoadTask(toString(), obj));
    }

    // Tasks with the same key are equal, so an executor can drop duplicate loads
    class LoadTask implements Runnable {
        private final Object payload;
        private final String key;

        public LoadTask(String key, Object obj) {
            this.key = key;
            this.payload = obj;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o != null && getClass() == o.getClass()) {
                LoadTask other = (LoadTask) o;
                return key.equals(other.key);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public void run() {
            // The flag is checked twice: here to skip the background work, and again on the UI
            // thread, because the page may be detached while `doInBackground` runs.
            if (detachedFlag.get()) {
                return;
            }
            Object result = doInBackground(payload);
            LoadTask task = this;
            activity.runOnUiThread(() -> {
                if (!detachedFlag.get()) {
                    onPostExecute(task.payload, result);
                }
            });
        }
    }

    protected Object getDefaultResult() {
        return null;
    }

    protected Object doInBackground(Object payload) {
        return getDefaultResult();
    }

    protected void onResultSet(Object result) {
    }

    /**
     * By default the payload is ignored and only the result is forwarded to `onResultSet`.
     */
    protected void onPostExecute(Object payload, Object result) {
        onResultSet(result);
    }

    public int findPosition(ImageEntity item) {
        return -1;
    }
}
