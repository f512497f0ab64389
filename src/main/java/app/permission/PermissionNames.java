/*
 * Central list of the Android manifest permission strings the gallery requests, so callers ask by
 * role instead of spelling the constants.
 */
package app.permission;

import android.Manifest;

/** Names of the runtime permissions the gallery asks for. */
public final class PermissionNames {
    private PermissionNames() {
    }

    /**
     * Granted in place of the full read permissions when the user allows access to only some
     * photos and videos.
     */
    public static String visualUserSelected() {
        return Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
    }

    public static String readImages() {
        return Manifest.permission.READ_MEDIA_IMAGES;
    }

    public static String readVideo() {
        return Manifest.permission.READ_MEDIA_VIDEO;
    }

    public static String mediaLocation() {
        return Manifest.permission.ACCESS_MEDIA_LOCATION;
    }

    public static String readExternalStorage() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static String writeExternalStorage() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }
}
