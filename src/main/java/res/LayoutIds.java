package res;

import media.album.photo.gallery.R;

/** Layout ids. */
public abstract class LayoutIds {
    public static int numberLockView = R.layout.number_lock_view;
    public static int numberLockViewLand = R.layout.number_lock_view_land;
    public static int numberPwdView = R.layout.number_pwd_view;
}
