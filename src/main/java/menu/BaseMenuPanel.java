package menu;

import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A menu of an editor screen (tool bar or tool panel) that the host slides in and out at its
 * bottom. The view is inflated from getLayoutId() when the panel is built, so subclasses find
 * their views in rootView from their constructor on. startLoading runs loadInBackground off the
 * main thread and hands its result to onLoaded on it. The host asks the panel for its height and
 * its kind (the flags below) and tells it when it shows and hides.
 */
public abstract class BaseMenuPanel {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    protected final AppCompatActivity hostActivity;
    protected final View rootView;

    public BaseMenuPanel(AppCompatActivity activity) {
        this.hostActivity = activity;
        this.rootView = activity.getLayoutInflater().inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();

    /** Loads the panel's data in the background; onLoaded gets it on the main thread. */
    protected void startLoading() {
        LOADER.execute(() -> {
            Object result = loadInBackground(null);
            hostActivity.runOnUiThread(() -> {
                if (!hostActivity.isDestroyed()) {
                    onLoaded(null, result);
                }
            });
        });
    }

    protected Object loadInBackground(Object arg) {
        return null;
    }

    protected void onLoaded(Object arg, Object result) {
    }

    public View getRootView() {
        return rootView;
    }

    /** Height of the panel on screen, in pixels; -2 (wrap content) unless a panel says. */
    public int getPanelHeight() {
        return -2;
    }

    /** Shown over the main menu (back returns to it) rather than in its place. */
    public boolean isSecondaryMenu() {
        return false;
    }

    /** The bottom panel of the screen, the one other menus open over. */
    public boolean isBottomPanel() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean needsShadow() {
        return true;
    }

    public boolean isCollapsible() {
        return false;
    }

    public boolean isOverlay() {
        return false;
    }

    /** Whether back or the cancel button may drop the panel's change. */
    public boolean isCancelable() {
        return true;
    }

    /** Whether the confirm button may close the panel now. */
    public boolean canConfirm() {
        return true;
    }

    public boolean isPanelEnabled() {
        return true;
    }

    /** Re-reads what the panel shows from the edited item. */
    public void refreshState() {
    }

    /** The host closes the panel. */
    public void hidePanel() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /** Back reached the panel; true when it consumed it. */
    public boolean onBackPressed() {
        return false;
    }
}
