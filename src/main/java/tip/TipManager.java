package tip;

import com.prisario.gallery.base.BaseActivity;

import app.common.TipHelper;
import app.preference.PreferenceStore;
import media.album.photo.gallery.R;

/**
 * First-use tip of a selectable page: once its list has loaded, the page calls show(), and the
 * tip on how to select items appears the first time on each screen (remembered per activity).
 */
public class TipManager {
    private static final PreferenceStore STORE = new PreferenceStore("first_use_tips");
    private final BaseActivity activity;

    public TipManager(BaseActivity activity) {
        this.activity = activity;
    }

    public void show() {
        String key = "tip_" + activity.getClass().getSimpleName();
        if (!STORE.getBoolean(key, false) && !activity.isFinishing()) {
            STORE.putBoolean(key, true);
            TipHelper.showBottomTip(activity, R.string.first_use_select_tip);
        }
    }
}
