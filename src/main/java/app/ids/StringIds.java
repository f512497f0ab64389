/*
 * Three string resource ids; callers resolve them through getString.
 */
package app.ids;

import media.album.photo.gallery.R;

/** String resource ids. */
public abstract class StringIds {
    public static int image_count_format = R.string.image_count_format;
    public static int tabEffect = R.string.tabEffect;
    public static int tabShape = R.string.tabShape;
}
