package app.common;

import android.app.Activity;
import android.view.WindowManager;

/** Brightness of one screen's window: 0..1, or a negative value for the system's own level. */
public final class WindowBrightness {
    private WindowBrightness() {
    }

    public static void setBrightness(Activity activity, float brightness) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.min(brightness, 1f);
        activity.getWindow().setAttributes(params);
    }
}
