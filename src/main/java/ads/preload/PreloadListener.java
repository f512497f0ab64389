/*
 * Receives preload notifications for AdmobPreloadManager and delivers a newly buffered ad to a
 * request that is waiting for it.
 */
package ads.preload;

import android.util.Log;

import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import ads.wrapper.AdWrapper;

import util.PeriodicRefresher;
import app.common.AppConfig;

class PreloadListener implements PreloadCallback {
    final AdmobPreloadManager manager;

    PreloadListener(AdmobPreloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdsExhausted(PreloadConfiguration configuration) {
    }

    @Override
    public void onAdsAvailable(PreloadConfiguration configuration) {
        // The work runs 100 ms later through PeriodicRefresher. The ad unit id is mapped back to
        // its id group. Only when the manager holds a pending request under that group's name is
        // an ad polled, wrapped and passed to the pending callback's onAdLoaded. An unknown unit
        // or a missing request does nothing.
        PeriodicRefresher.getInstance().postDelayed(() -> {
            AdmobIdGroup idGroup = RequestBuilder.getGroupByAdUnitId(configuration.getAdUnitId());
            if (AppConfig.DEBUG && idGroup != null) {
                Log.v("AdvManager", "Google onAdsAvailable :" + idGroup.getName());
            }
            if (idGroup != null && manager.hasPendingRequest(idGroup.getName())) {
                Object ad = manager.pollAd(idGroup);
                if (ad != null) {
                    AdWrapper result = AdWrapper.create(manager.getContext(), idGroup, ad);
                    AdLoader.Callback listener = manager.getPendingCallback(idGroup.getName());
                    if (listener != null) {
                        listener.onAdLoaded(result);
                    }
                }
            }
        }, 100);

    }
}
