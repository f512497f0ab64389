package loader;

import java.util.List;

import app.gift.GameDbManager;
import app.util.AppHolder;
import executor.BackgroundExecutor;
import gift.GiftList;
import util.PeriodicRefresher;

/**
 * Stands in for the app-wall library's gift loader. The list stored on the device (GameDbManager)
 * loads as the library loads it; the server the library fetches new lists from is not reached: a
 * server update begins and ends without a list, so only what is stored is ever shown.
 */
public class GiftLoader {
    private final GiftLoadCallback callback;

    public GiftLoader(GiftLoadCallback callback) {
        this.callback = callback;
    }

    public void loadFromLocal() {
        callback.onGiftLoadBegin(0);
        BackgroundExecutor.getInstance().execute(() -> {
            List gifts = GameDbManager.getInstance().queryGifts(AppHolder.getInstance().getContext());
            PeriodicRefresher.getInstance().post(() -> callback.onGiftLoadEnd(0, new GiftList(gifts)));
        });
    }

    public void requestUpdate() {
        callback.onGiftLoadBegin(1);
        callback.onGiftLoadEnd(1, null);
    }

    public void refresh() {
        requestUpdate();
    }

    /** No server request ever runs. */
    public boolean isNetTaskRunning() {
        return false;
    }
}
