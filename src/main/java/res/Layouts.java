package res;

import media.album.photo.gallery.R;

/** Layout resource ids. */
public abstract class Layouts {
    public static int dialog_message = R.layout.dialog_message;
    public static int dialog_name_input = R.layout.dialog_name_input;
    public static int dialog_sort = R.layout.dialog_sort;
    public static int dialog_theme = R.layout.dialog_theme;
}
