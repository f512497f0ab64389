package app.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

/** Window set-up of screens shown as a panel over the app. */
public final class ActivityUiHelper {
    private ActivityUiHelper() {
    }

    /** Dims what lies under the panel: the window background is a see-through black. */
    public static void setupActivity(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
    }
}
