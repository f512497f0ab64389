package config;

import android.os.Environment;

import app.common.StoragePaths;

/**
 * Album folders that the database migrations rewrite rows onto.
 */
public final class AlbumPaths {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String SCREENSHOT_PATH = ROOT + "/DCIM/Screenshots";
    /** Where collages were saved before they got an album of their own. */
    public static final String COLLAGE_PATH = ROOT + "/DCIM/Collages";
    public static final String COLLAGE_ALBUM_PATH = StoragePaths.getAlbumDir() + "Collages";

    private AlbumPaths() {
    }
}
