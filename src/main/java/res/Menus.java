/*
 * One R.menu id, a second holder of menu ids beside MenuIds.
 */
package res;

import media.album.photo.gallery.R;

/** Menu resource ids. */
public abstract class Menus {
    public static int albumPrivacyToolbar = R.menu.album_privacy_toolbar;
}
