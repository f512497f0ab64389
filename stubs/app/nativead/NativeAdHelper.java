package app.nativead;

import android.app.Activity;

import app.adrequest.AdRequestBuilder;

/** Stands in for the ad library's native ad loader: every load reports no fill. */
public final class NativeAdHelper {
    private NativeAdHelper() {
    }

    public static void loadAd(Activity activity, AdRequestBuilder request, boolean preload, boolean force,
                              Callback callback) {
        callback.onResult(false, null);
    }

    public interface Callback {
        void onResult(boolean success, Object ad);
    }
}
