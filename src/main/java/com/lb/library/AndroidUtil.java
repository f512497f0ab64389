package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starting and ending screens. */
public final class AndroidUtil {
    private AndroidUtil() {
    }

    /** Opens the activity class; from a non-activity context it starts in a new task. */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
