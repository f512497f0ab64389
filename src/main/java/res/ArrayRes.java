/*
 * One R.array id; non-final, so it cannot be a switch case label.
 */
package res;

import media.album.photo.gallery.R;

/** String-array resource ids. */
public abstract class ArrayRes {
    public static int securityQuestions = R.array.securityQuestions;
}
