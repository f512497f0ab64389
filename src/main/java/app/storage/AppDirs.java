package app.storage;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import app.common.StoragePaths;
import app.file.PathUtils;

import java.io.File;

/**
 * The app's private folders.
 */
public final class AppDirs {
    private AppDirs() {
    }

    /**
     * Holds the private vault's databases, apart from the default database folder where the
     * gallery's own "gallery.db" lives.
     */
    public static File getDbDir(Context context) {
        return new File(context.getFilesDir(), "vault_db");
    }

    /**
     * Where the private vault keeps an item moved in from path: a folder under the app's own
     * storage folder, per MediaStore media type (images or videos); the file keeps its name,
     * with " (n)" added when the name is taken.
     */
    public static String getTrashPath(Context context, String path, int mediaType) {
        return PathUtils.replaceFolder(path, StoragePaths.getAppDir(context) + "/.privacy/" + typeFolder(mediaType));
    }

    /** Where the recycle bin keeps an item moved in from path; as getTrashPath. */
    public static String getPublicPath(Context context, String path, int mediaType) {
        return PathUtils.replaceFolder(path, StoragePaths.getAppDir(context) + "/.recycle/" + typeFolder(mediaType));
    }

    /**
     * Where an item leaves the vault or the recycle bin for: its original path (OperationValidator
     * picks another name when that is taken); without one, the file's name in Pictures.
     */
    public static String getRecyclePath(String path, String originalPath) {
        if (originalPath == null || originalPath.isEmpty()) {
            return PathUtils.replaceFolder(path, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        }
        return originalPath;
    }

    private static String typeFolder(int mediaType) {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? "video" : "image";
    }
}
