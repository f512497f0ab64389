package app.appwall;

import android.app.Activity;
import android.content.Context;

import com.prisario.adv.listener.GiftListener;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ids.StringRes;
import app.util.AppHolder;
import app.util.ListUtil;
import gift.GiftList;
import util.PeriodicRefresher;
import util.ToastUtils;

/**
 * The app wall: other apps offered to the user. Its gifts live in the data source, which loads
 * while the wall is shown; hearers learn of each change on the main thread. Package installs
 * and removals are watched (PackageInstallMonitor) while activities are alive.
 */
public class AppWallManager implements GiftListener {
    private static final AppWallManager instance = new AppWallManager();
    private final GiftDataSource dataSource = new GiftDataSource(this);
    private final List<GiftDataSource.DataChangeListener> listeners = new CopyOnWriteArrayList<>();
    private boolean observing;

    public static AppWallManager getInstance() {
        return instance;
    }

    public void init(Context context, AppWallConfigBuilder config) {
        if (!observing) {
            observing = true;
            AppHolder.getInstance().addObserver(PackageInstallMonitor.instance);
        }
        dataSource.setEnabled(config.isVisible());
    }

    /** Hides the wall: its gifts are dropped until init runs again. */
    public void release() {
        dataSource.setEnabled(false);
    }

    public GiftDataSource getDataSource() {
        return dataSource;
    }

    /** The gifts shown now (the gift objects themselves, in a new list). */
    public GiftList getGifts() {
        return new GiftList((List<GiftEntity>) dataSource.query(gifts -> gifts));
    }

    public void addListener(GiftDataSource.DataChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GiftDataSource.DataChangeListener listener) {
        listeners.remove(listener);
    }

    /** Gifts the user has neither opened nor installed. */
    public int getNewCount() {
        int count = 0;
        for (GiftEntity gift : getGifts().getGifts()) {
            if (!gift.isRead() && !gift.isInstalled()) {
                count++;
            }
        }
        return count;
    }

    /** Shows the first gift not installed, with the others below it. */
    public void open(Activity activity) {
        List<GiftEntity> gifts = getGifts().getGifts();
        GiftEntity gift = ListUtil.find(gifts, it -> !it.isInstalled());
        if (gift == null) {
            ToastUtils.show(activity, StringRes.appWallEmpty);
            return;
        }
        ArrayList<GiftEntity> others = new ArrayList<>(gifts);
        others.remove(gift);
        GiftDisplayActivity.start(activity, gift, others, null);
    }

    @Override
    public void notifyDataChanged() {
        PeriodicRefresher.getInstance().post(() -> {
            for (GiftDataSource.DataChangeListener listener : listeners) {
                listener.onDataChanged();
            }
        });
    }
}
