/*
 * One R.menu id, held as a non-final static field.
 */
package res;

import media.album.photo.gallery.R;

/** Menu ids. */
public abstract class MenuIds {
    public static int storyMenu = R.menu.menu_stories;
}
