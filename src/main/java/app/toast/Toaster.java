/*
 * Each call builds a new TextView from the params' style and wraps a new Toast around it.
 */
package app.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

/** Shows styled toasts, on the main thread whichever thread asks. */
public final class Toaster {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Toaster() {
    }

    public static void show(ToastParams params) {
        // Off the main thread, the call reposts itself to the main looper and returns at once; the
        // rerun then passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> show(params));
            return;
        }
        ToastStyle style = params.style;
        TextView view = new TextView(params.context);
        view.setText(params.text);
        view.setGravity(style.gravity);
        view.setPadding(style.paddingHorizontal, style.paddingVertical, style.paddingHorizontal, style.paddingVertical);
        view.setBackground(style.background);
        view.setTextColor(style.textColor);
        // The Toast is built with the application context, while the view uses params.context.
        Toast toast = new Toast(params.context.getApplicationContext());
        toast.setDuration(params.duration);
        toast.setView(view);
        if (params.position != null) {
            // The x offset is always 0; only gravity and yOffset come from position.
            toast.setGravity(params.position.gravity, 0, params.position.yOffset);
        }
        toast.show();
    }
}
