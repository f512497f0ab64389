package app.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The app's own folder on external storage, with a trailing slash: the place that scoped
     * storage leaves writable without any permission.
     */
    public static String getRootPath() {
        File dir = AppHolder.getInstance().getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = AppHolder.getInstance().getContext().getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }
}
