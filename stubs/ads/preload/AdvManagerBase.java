package ads.preload;

import android.content.Context;

import ads.wrapper.AdWrapper;
import app.util.AppHolder;

/**
 * Stands in for the ad library's preloader base. The stand-in SDK fills no buffer, so a load or
 * show finding nothing buffered reports no fill at once and no request is ever left pending.
 */
public abstract class AdvManagerBase implements AdPreloader {
    public Context getContext() {
        return AppHolder.getInstance().getContext();
    }

    boolean hasPendingRequest(String name) {
        return false;
    }

    AdLoader.Callback getPendingCallback(String name) {
        return null;
    }

    /** Nothing is pending or loaded, so nothing is freed. */
    @Override
    public void release() {
    }

    @Override
    public void loadAd(String name, boolean force, AdLoader.Callback listener) {
        deliver(getAd(name), listener);
    }

    @Override
    public void showAd(String name, AdLoader.Callback listener) {
        deliver(getAd(name), listener);
    }

    private static void deliver(AdWrapper ad, AdLoader.Callback listener) {
        if (ad != null) {
            listener.onAdLoaded(ad);
        } else {
            listener.onAdFailed();
        }
    }
}
