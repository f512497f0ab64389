package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes in pixels. "Screen" is the area the app's windows get (display metrics), "real" the
 * whole display including system bars, "available" the screen less the status bar.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getRealScreenHeight(Context context) {
        return getScreenSize(context, true, false)[1];
    }

    public static int getAvailableHeight(Context context) {
        return getScreenHeight(context) - getStatusBarHeight(context);
    }

    /** {width, height}: of the whole display when real, else of the app area; less the status bar when asked. */
    public static int[] getScreenSize(Context context, boolean real, boolean minusStatusBar) {
        int[] size;
        if (real) {
            Point point = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
            size = new int[]{point.x, point.y};
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            size = new int[]{metrics.widthPixels, metrics.heightPixels};
        }
        if (minusStatusBar) {
            size[1] -= getStatusBarHeight(context);
        }
        return size;
    }

    /** Height cap for a list inside a dialog: a third of the available height in landscape, half in portrait. */
    public static int getMaxHeightLandscape(Context context) {
        return getAvailableHeight(context) / 3;
    }

    public static int getMaxHeightPortrait(Context context) {
        return getAvailableHeight(context) / 2;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** At least 600dp on the shorter side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
