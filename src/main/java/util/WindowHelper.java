package util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/** Window setup for full-screen pages. */
public final class WindowHelper {
    private WindowHelper() {
    }

    /** Lets the window extend into a display cutout (notch) along the short edges, from Android 9. */
    public static void applyInsets(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
