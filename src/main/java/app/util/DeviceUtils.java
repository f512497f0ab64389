package app.util;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/** Facts about the device the app runs on. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isTablet() {
        return DisplayUtils.isTablet(AppHolder.getInstance().getContext());
    }

    /** True where no security settings screen exists, so the main settings screen is the one to open. */
    public static boolean usesMainSettings() {
        return new Intent(Settings.ACTION_SECURITY_SETTINGS)
                .resolveActivity(AppHolder.getInstance().getContext().getPackageManager()) == null;
    }
}
