/*
 * Animation resource ids held in assignable static fields.
 */
package app.ids;

import media.album.photo.gallery.R;

/** Animation resource ids. */
public abstract class AnimIds {
    public static int slideInBottom = R.anim.slideInBottom;
    public static int slideOutBottom = R.anim.slideOutBottom;
}
