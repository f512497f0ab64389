/*
 * Sets a window's status and navigation bar colours and switches the light-icon system UI flags,
 * and can put the activity into an edge-to-edge layout under a transparent status bar. The apply
 * and set methods run in the same order: initStatusBar first when layoutFullScreen is true, then
 * colours and icon style. Every flag change goes through setUiFlag, which changes one bit of the
 * decor view's system UI visibility and keeps the others.
 */
package util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

/** System bar colours and icon styles, and room for the status bar under edge-to-edge layouts. */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /** Lets the activity draw under a transparent status bar. */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // TRANSLUCENT_STATUS cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // insets fixed when bars hide; applyStatusBarPadding keeps content clear of the bar.
        setUiFlag(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
    }

    /** light: dark icons on a light bar. */
    public static void setStatusBarStyle(Activity activity, boolean lightStatusBar, int statusBarColor,
                                         boolean lightNavigationBar, int navigationBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
        setLightStatusBar(activity, lightStatusBar);
        setNavigationBarColor(activity, navigationBarColor, lightNavigationBar);
    }

    public static void applyStatusBar(Activity activity, boolean lightStatusBar, int statusBarColor, boolean layoutFullScreen,
                                      boolean lightNavigationBar, int navigationBarColor) {
        if (layoutFullScreen) {
            initStatusBar(activity);
        }
        setStatusBarStyle(activity, lightStatusBar, statusBarColor, lightNavigationBar, navigationBarColor);
    }

    public static void setStatusBar(Activity activity, boolean layoutFullScreen, boolean lightStatusBar) {
        if (layoutFullScreen) {
            initStatusBar(activity);
        }
        setLightStatusBar(activity, lightStatusBar);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        // The light status bar flag exists from API 23; below that this does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            setUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** With iconsByColor the icons turn dark on a light opaque colour and light otherwise. */
    public static void setStatusBarColor(Activity activity, int color, boolean iconsByColor) {
        setStatusBarColor(activity, color);
        if (iconsByColor) {
            // A fully transparent colour gets light icons. Otherwise alpha is forced opaque before
            // measuring, e.g. 0x80FFFFFF counts as white (luminance 1.0) and gets dark icons,
            // while 0xFF1E88E5 (about 0.24) keeps light ones.
            setLightStatusBar(activity, Color.alpha(color) > 0 && ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5);
        }
    }

    public static void setNavigationBarColor(Activity activity, int color, boolean lightNavigationBar) {
        activity.getWindow().setNavigationBarColor(color);
        // The light navigation bar flag needs API 26, but the colour is set on every level.
        if (Build.VERSION.SDK_INT >= 26) {
            setUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, lightNavigationBar);
        }
    }

    /** Pushes the view's content below the status bar: top padding, and a fixed height grows to match. */
    public static void applyStatusBarPadding(View view) {
        if (view == null) {
            return;
        }
        int height = getStatusBarHeight(view);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A negative height is MATCH_PARENT or WRAP_CONTENT, which already follow the padding, so
        // only a fixed height grows. Each call adds the height again.
        if (params != null && params.height >= 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
    }

    public static int getStatusBarHeight(View view) {
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform dimension by name; 0 when it is absent.
        return id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
    }

    private static void setUiFlag(Activity activity, int flag, boolean on) {
        View decor = activity.getWindow().getDecorView();
        int visibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? visibility | flag : visibility & ~flag);
    }
}
