package recovery;

import android.app.Activity;
import android.os.Bundle;

import app.album.AdManager;
import app.util.AppHolder;
import data.MediaRepository;

/**
 * A main screen restored after the process was ended (saved state, but the splash never ran in
 * this process) does the splash's one-time setup itself: ads, then a library reload.
 */
public final class InstanceStateHelper {
    private static final InstanceStateHelper instance = new InstanceStateHelper();

    public static InstanceStateHelper getInstance() {
        return instance;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null && !AppHolder.getInstance().isInitialized()) {
            AdManager.attachAds(activity.getApplicationContext());
            AdManager.initAds(activity.getApplicationContext());
            AppHolder.getInstance().setInitialized(true);
            MediaRepository.getInstance().reload();
        }
    }
}
