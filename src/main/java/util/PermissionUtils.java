package util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.prisario.gallery.base.BaseActivity;

import app.confirm.ConfirmManager;
import permission.PermissionChecker;

/**
 * Checks and requests of permission groups: GROUP_CAMERA, and GROUP_MEDIA (the storage/media
 * permissions the gallery needs to read photos and videos, per API level).
 */
public final class PermissionUtils {
    public static final int GROUP_CAMERA = 1;
    public static final int GROUP_MEDIA = 3;

    private PermissionUtils() {
    }

    /** True when the gallery may read the device's photos and videos. */
    public static boolean isGranted(Context context) {
        return !isPermissionMissing(context, GROUP_MEDIA);
    }

    /**
     * For GROUP_MEDIA, all files access (API 30+) or, on API 34+, access to user-selected media
     * counts as held.
     */
    public static boolean isPermissionMissing(Context context, int group) {
        if (group == GROUP_MEDIA) {
            if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 34 && (PermissionChecker.hasPermissions(context, BaseActivity.VISUAL_MEDIA_PERMISSION)
                    || PermissionChecker.hasPermissions(context, BaseActivity.MEDIA_PERMISSIONS_LEGACY))) {
                return false;
            }
        }
        return !PermissionChecker.hasPermissions(context, permissionsOf(group));
    }

    /** The provider's confirmation shows first; the system prompt follows only on confirm. */
    public static void requestPermissions(Activity activity, int requestCode, int group, ConfirmManager.DialogProvider provider) {
        provider.show(activity, () -> ActivityCompat.requestPermissions(activity, permissionsOf(group), requestCode));
    }

    private static String[] permissionsOf(int group) {
        return group == GROUP_CAMERA ? BaseActivity.CAMERA_PERMISSIONS : BaseActivity.getRequiredPermissions();
    }
}
