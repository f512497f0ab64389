package app.storage;

import media.album.photo.gallery.R;

/** Names of the save-location options, indexed like AppSettings.getPathIndex(). */
public final class PathOptions {
    public static final int[] NAMES = {R.string.j5_path_option_0, R.string.j5_path_option_1, R.string.j5_path_option_2};

    private PathOptions() {
    }
}
