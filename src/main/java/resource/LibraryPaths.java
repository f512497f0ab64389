package resource;

import app.util.FileUtils;

/**
 * Where the editor's downloadable resources (frames, backgrounds, stickers, fonts, templates)
 * come from and where they are kept. Several names stand for the same value (callers were written
 * against different names); each group starts from the same value.
 */
public final class LibraryPaths {
    private LibraryPaths() {
    }

    /** The resource server every relative resource url is resolved against. */
    public static String RESOURCE_URL = "https://cdn.example/desk/editor/";
    public static String baseUrl = RESOURCE_URL;
    public static String basePath = RESOURCE_URL;
    public static String DOWNLOAD_URL_PREFIX = RESOURCE_URL;

    /** Points every name of the resource server at url (ending in "/"), e.g. a local stand-in. */
    public static void setServer(String url) {
        RESOURCE_URL = url;
        baseUrl = url;
        basePath = url;
        DOWNLOAD_URL_PREFIX = url;
        ResourcePaths.serverUrl = url;
    }

    /** Downloaded resource groups, one folder a group name. */
    public static final String DOWNLOAD_DIR = FileUtils.getRootPath() + "resource/";
    public static final String BACKGROUND_DIR = DOWNLOAD_DIR;
    /** Downloaded group thumbnails. */
    public static final String THUMB_CACHE_DIR = FileUtils.getRootPath() + "thumb_cache/";

    /** Root of the local copies of the resource configs; the pro (beta) build keeps its own. */
    public static String getRootPath(boolean pro) {
        return pro ? FileUtils.getRootPath() + "test/" : FileUtils.getRootPath();
    }

    public static String resolveRoot(boolean beta) {
        return getRootPath(beta);
    }
}
