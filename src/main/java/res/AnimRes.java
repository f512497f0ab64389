/*
 * Four R.anim ids held as static fields; since they are non-final, any code may reassign them.
 */
package res;

import media.album.photo.gallery.R;

/** Animation resource ids. */
public abstract class AnimRes {
    public static int hideBar = R.anim.hideBar;
    public static int showBar = R.anim.showBar;
    public static int slideDown = R.anim.slideDown;
    public static int slideUp = R.anim.slideUp;
}
