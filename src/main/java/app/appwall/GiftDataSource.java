/*
 * Keeps the gift list behind an on/off switch, fills it from a GiftLoader and reports changes to a
 * GiftListener. The loader calls back through onGiftLoadBegin and onGiftLoadEnd. A finished load
 * either replaces the list and notifies the listener, or, when the result itself needs updating
 * and came from source 0, starts checkUpdate. The enabled flag gates loading, queries and update
 * checks: turning it off clears the list, and turning it on starts a local load. Install-state
 * changes and the background install filter also end in notifyDataChanged.
 */
package app.appwall;

import android.util.Log;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import debug.DebugConfig;
import executor.BackgroundExecutor;
import gift.GiftList;
import com.prisario.adv.listener.GiftListener;
import loader.GiftLoadCallback;
import loader.GiftLoader;
import loader.UpdateConfig;
import poster.GiftPosterCache;
import query.GiftFilter;
import query.GiftQuery;
import query.PreloadQuery;

public class GiftDataSource implements GiftLoadCallback {

    public interface StateListener {
        void onStart();

        void onStop();
    }

    public interface DataChangeListener {
        void onDataChanged();
    }

    private final GiftList giftList = new GiftList();
    private final GiftLoader loader;
    private final GiftListener listener;

    /**
     * Starts false, so nothing loads and queries see no gifts until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * The source registers itself as the loader's callback, so loader progress arrives at
     * onGiftLoadBegin and onGiftLoadEnd.
     */
    public GiftDataSource(GiftListener listener) {
        this.listener = listener;
        loader = new GiftLoader(this);
    }

    /**
     * Acts only while enabled and only on a non-null result. A result flagged needsUpdate is never
     * shown; it triggers checkUpdate only when it came from source 0. Any other result is
     * prepared, copied into the list and announced.
     */
    @Override
    public void onGiftLoadEnd(int from, GiftList giftResult) {
        if (DebugConfig.isDebug()) Log.e("DataSource",
                "onGiftLoadEnd from:" + from + " giftResult:" + (giftResult == null ? "null" : giftResult.toString()));
        if (enabled && giftResult != null) {
            if (giftResult.needsUpdate()) {
                if (from == 0) {
                    checkUpdate();
                }
            } else {
                giftResult.prepare();
                giftList.replaceWith(giftResult);
                listener.notifyDataChanged();
            }
        }
        // The finish callback for source 1 runs even when disabled or when the result is null, so
        // it always pairs with the onLoadStarted sent in onGiftLoadBegin.
        if (from == 1) {
            listener.onLoadFinished();
        }
    }

    @Override
    public void onGiftLoadBegin(int from) {
        if (DebugConfig.isDebug()) Log.e("DataSource", "onGiftLoadBegin:" + from);
        if (from == 1) {
            listener.onLoadStarted();
        }
    }

    /**
     * Does nothing while a network load runs. Otherwise it copies the gift list, so the background
     * filter sees a fixed snapshot even if a later load replaces the list, and it notifies only
     * when the filter returns at least one gift.
     */
    public void checkInstallState() {
        if (DebugConfig.isDebug())
            Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + isNetTaskRunning());
        if (!isNetTaskRunning()) {
            final List<GiftEntity> gifts = new ArrayList<>(giftList.getGifts());
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<GiftEntity> installPkgList = new GiftFilter().filter(gifts);
                    if (!installPkgList.isEmpty()) {
                        listener.notifyDataChanged();
                    }
                }
            });
        }
    }

    /**
     * Requests an update when the list reports it needs one, or when more time than the sub-update
     * interval has passed since the last update. For example, with an interval of 3600000 ms and a
     * last update 4000000 ms ago, it requests one.
     */
    public void checkSubUpdate() {
        if (!enabled)
            return;
        boolean requestUpdate = giftList.needsUpdate();
        if (!requestUpdate) { // 根据间隔判断更新
            if (System.currentTimeMillis() - UpdateConfig.getLastUpdateTime() > UpdateConfig.getSubUpdateInterval()) {
                requestUpdate = true;
            }
        }
        if (DebugConfig.isDebug()) Log.e("DataSource", "checkSubUpdate requestUpdate:" + requestUpdate);
        if (requestUpdate) {
            loader.requestUpdate();
        }
    }

    /**
     * Same test as checkSubUpdate, but against the main update interval. onGiftLoadEnd also
     * reaches this when a source-0 result needs updating.
     */
    public void checkUpdate() {
        if (!enabled) {
            return;
        }
        boolean requestUpdate = giftList.needsUpdate();
        if (!requestUpdate) { // 根据间隔判断更新
            if (System.currentTimeMillis() - UpdateConfig.getLastUpdateTime() > UpdateConfig.getUpdateInterval()) {
                requestUpdate = true;
            }
        }
        if (DebugConfig.isDebug()) Log.e("DataSource", "checkUpdate requestUpdate:" + requestUpdate);
        if (requestUpdate) {
            loader.requestUpdate();
        }
    }

    public boolean isNetTaskRunning() {
        return loader.isNetTaskRunning();
    }

    /**
     * Empties the list and notifies the listener; no load is requested here.
     */
    public void clearAndReload() {
        giftList.clear();
        listener.notifyDataChanged();
    }

    /**
     * While disabled, every query runs on an empty list, so callers get whatever the query yields
     * for zero gifts.
     */
    public Object query(GiftQuery query) {
        return query.apply(enabled ? giftList.getGifts() : new ArrayList<GiftEntity>(0));
    }

    public GiftListener getListener() {
        return listener;
    }

    public int getGiftCount() {
        return giftList.size();
    }

    public void onGiftInstallStateChanged(String packageName, boolean installed) {
        if (DebugConfig.isDebug())
            Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + installed);
        // The listener is told only when updateInstallState reports a change. This path does not
        // check enabled.
        if (giftList.updateInstallState(packageName, installed)) {
            listener.notifyDataChanged();
        }
    }

    /**
     * Goes through query, so nothing is preloaded while disabled. The result is cast to a List of
     * GiftEntity, and each poster is handed to the cache.
     */
    public void preloadNextGiftPoster(GiftEntity currentGift, boolean loadSelf) {
        if (DebugConfig.isDebug()) Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + loadSelf);
        PreloadQuery preloadQuery = new PreloadQuery(currentGift, loadSelf);
        List<GiftEntity> preloadGifts = (List<GiftEntity>) query(preloadQuery);
        for (GiftEntity entity : preloadGifts) {
            GiftPosterCache.preload(entity.getPoster());
        }
    }

    /**
     * Acts only on a real change: disabling clears the list and notifies the listener, while
     * enabling loads from local storage. A repeat call with the same value triggers nothing.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (!enabled) {
                giftList.clear();
                listener.notifyDataChanged();
            } else {
                if (DebugConfig.isDebug()) Log.e("DataSource", "setAppWallEnable loadFromLocal");
                loader.loadFromLocal();
            }
        }
        this.enabled = enabled;
    }

    /**
     * Ignored while disabled; otherwise the loader is asked to refresh.
     */
    public void refreshGifts() {
        if (!enabled)
            return;
        loader.refresh();
    }
}
