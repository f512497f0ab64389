/*
 * Builds storage paths under a PhotoDesk folder at the external storage root, a location fixed
 * when the class loads. Album paths move under DCIM on Android 11 and later when the app is not in
 * legacy storage mode. Under the same condition on Android 10 and later, the subtitle folder moves
 * to FileUtils' root.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.util.FileUtils;

public abstract class StoragePaths {

    private static final String rootPath = Environment.getExternalStorageDirectory() + "/PhotoDesk/";

    public static String getAppDir(Context context) {
        return rootPath + context.getPackageName();
    }

    public static String getHideFileDir() {
        return rootPath + ".hide_file";
    }

    public static String getRootDir() {
        return rootPath;
    }

    public static String getAlbumDir() {
        // Both branches end with a slash, so callers can append a file name directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/PhotoDesk/Album/";
        }
        return rootPath + "Album/";
    }

    /**
     * This is the relative form: it has a leading slash and no trailing slash, unlike getAlbumDir.
     */
    public static String getAlbumRelativePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            return "/DCIM/PhotoDesk/Album";
        }
        return "/PhotoDesk/Album";
    }

    public static String getSubtitleDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return FileUtils.getRootPath() + "subtitle/";
        }
        return rootPath + "subtitle/";
    }
}
