package resource;

/** The resource server and folders under the names the background group list reads. */
public final class ResourcePaths {
    private ResourcePaths() {
    }

    public static String serverUrl = LibraryPaths.RESOURCE_URL;
    public static final String downloadDir = LibraryPaths.DOWNLOAD_DIR;
    public static final String bgCacheDir = LibraryPaths.THUMB_CACHE_DIR;
}
