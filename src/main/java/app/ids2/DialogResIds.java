/*
 * Five public, non-final static int fields: three hold literal numbers and two take their values
 * from R.string, so any code can read or reassign them.
 */
package app.ids2;

import media.album.photo.gallery.R;

/**
 * 资源ID持有者
 */
public abstract class DialogResIds {
    public static int dialogTitleResId = 2131820915;
    public static int dialogButtonResId = 2131822094;
    public static int dialogMessageResId = 2131822404;
    public static int operationFailed = R.string.operationFailed;
    public static int operationSucceeded = R.string.operationSucceeded;
}
