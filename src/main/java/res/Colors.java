/*
 * Two R.color ids held as non-final static fields; no instance is needed.
 */
package res;

import media.album.photo.gallery.R;

/** Colour resource ids. */
public abstract class Colors {
    public static int highlight_dark = R.color.highlight_dark;
    public static int highlight_light = R.color.highlight_light;
}
