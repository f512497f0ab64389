package util;

import java.io.File;

import app.util.FileUtils;

/** Paths of the app's files. */
public final class PathUtil {
    /** Folder (under the app root) of stickers the app itself saved; only these files are deleted with their entry. */
    public static final String STICKER_CACHE_DIR = "sticker_cache";
    /** Prefix that makes an assets path loadable as a URI. */
    public static final String assetRoot = "file:///android_asset/";

    private PathUtil() {
    }

    /** The folder name under the app root, made if absent, without a trailing slash. */
    public static String getDirectory(String name) {
        File dir = new File(FileUtils.getRootPath() + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where a downloaded gift image (icon or poster) of this url is kept; null for no url. */
    public static String toLocalPath(String url) {
        return url == null ? null : FileUtils.getRootPath() + "gift/" + url.substring(url.lastIndexOf('/') + 1);
    }
}
