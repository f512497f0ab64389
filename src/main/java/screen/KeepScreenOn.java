package screen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Window flags of full-screen viewers: keeping the screen on while they show, and the system-UI
 * layout flags of their content.
 */
public final class KeepScreenOn {
    private KeepScreenOn() {
    }

    /** Keeps the screen from turning off while the activity is shown, or lets it again. */
    public static void apply(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Adds system-UI visibility flags to a view's requested ones, e.g. 512
     * (SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) to lay it out under the navigation bar.
     */
    public static void apply(View view, int flags) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
    }
}
