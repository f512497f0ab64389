/*
 * Buffers ads through the Google Mobile Ads preload API and hands them out on request. preloadAll
 * turns a list of id groups into preload configurations. Both preloadAll and preloadAd pass those
 * configurations to MobileAds.startPreload, at most once per 30 seconds unless the call is forced.
 * Availability checks and polling pick the interstitial, rewarded or app-open buffer from the
 * group's type. The shared PreloadListener is told when ads arrive and uses pollAd to serve
 * pending requests, while getAd serves direct lookups by name.
 */
package ads.preload;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import ads.config.AdRequestConfig;
import ads.wrapper.AdWrapper;

import app.common.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdmobPreloadManager extends AdvManagerBase {
    /**
     * Configurations from the last preloadAll call; preloadAd reuses them and does nothing while
     * the list is empty.
     */
    private final List preloadConfigs = new ArrayList();
    private final PreloadCallback preloadCallback = new PreloadListener(this);
    /**
     * Elapsed-realtime millis of the last startPreload attempt, starting at 0; both preload paths
     * compare against it for the 30-second throttle.
     */
    private long lastPreloadTime;

    /**
     * Package-private so PreloadListener can take an ad. Type 2 uses the interstitial buffer, 5
     * the rewarded one and 6 the app-open one; any other type, or an empty buffer, gives null.
     */
    final Object pollAd(AdmobIdGroup admobIdGroup) {
        if (admobIdGroup.getType() == 2) {
            if (InterstitialAd.isAdAvailable(getContext(), admobIdGroup.getId())) {
                return InterstitialAd.pollAd(getContext(), admobIdGroup.getId());
            }
            return null;
        } else if (admobIdGroup.getType() == 5) {
            if (RewardedAd.isAdAvailable(getContext(), admobIdGroup.getId())) {
                return RewardedAd.pollAd(getContext(), admobIdGroup.getId());
            }
            return null;
        } else if (admobIdGroup.getType() != 6) {
            return null;
        } else {
            if (AppOpenAd.isAdAvailable(getContext(), admobIdGroup.getId())) {
                return AppOpenAd.pollAd(getContext(), admobIdGroup.getId());
            }
            return null;
        }
    }

    /**
     * Checks the buffer for the same three types as pollAd without taking an ad out; any other
     * type reports false.
     */
    @Override
    public boolean isAdAvailable(AdmobIdGroup admobIdGroup) {
        if (admobIdGroup.getType() == 2) {
            return InterstitialAd.isAdAvailable(getContext(), admobIdGroup.getId());
        }
        if (admobIdGroup.getType() == 5) {
            return RewardedAd.isAdAvailable(getContext(), admobIdGroup.getId());
        }
        if (admobIdGroup.getType() == 6) {
            return AppOpenAd.isAdAvailable(getContext(), admobIdGroup.getId());
        }
        return false;
    }

    @Override
    public void preloadAd(String from) {
        if (!preloadConfigs.isEmpty()) {
            long time = SystemClock.elapsedRealtime();
            // Throttle: with the last start at 100000 ms and now 120000 ms, the gap of 20000 is
            // under 30000, so the call returns without preloading.
            if (time - lastPreloadTime < 30000) {
                return;
            }
            if (AppConfig.DEBUG) {
                Log.v("AdvManager", "Google preloadAdmobAd2 :" + from);
            }
            try {
                MobileAds.startPreload(getContext(), preloadConfigs, preloadCallback);
            } catch (Exception | Error e) {
                AppConfig.logError("AdvManager", e);
            }
            lastPreloadTime = time;
        }
    }

    @Override
    public void preloadAll(List list, boolean force) {
        // The configurations are rebuilt on every call, even when the throttle then skips
        // starting, so a later preloadAd uses this list.
        preloadConfigs.clear();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            AdmobIdGroup admobIdGroup = (AdmobIdGroup) it.next();
            // Each configuration takes the group's id and ad format, plus the buffer size and
            // request built by AdRequestConfig.
            preloadConfigs.add(new PreloadConfiguration.Builder(admobIdGroup.getId(), admobIdGroup.getAdFormat()).setBufferSize(AdRequestConfig.getInstance().getBufferSize()).setAdRequest(AdRequestConfig.buildAdRequest()).build());
        }
        long time = SystemClock.elapsedRealtime();
        // force skips both the empty check and the throttle, so a forced call with an empty list
        // still reaches startPreload.
        if (!force) {
            if (preloadConfigs.isEmpty()) {
                return;
            }
            if (time - lastPreloadTime < 30000) {
                return;
            }
        }
        if (AppConfig.DEBUG) {
            StringBuilder sb = new StringBuilder();
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                sb.append(((AdmobIdGroup) it2.next()).getName()).append(", ");
            }
            Log.v("AdvManager", "Google preloadAdmobAd :" + sb);
        }
        try {
            MobileAds.startPreload(getContext(), preloadConfigs, preloadCallback);
        } catch (Exception | Error e) {
            AppConfig.logError("AdvManager", e);
        }
        lastPreloadTime = time;
    }

    @Override
    public AdWrapper getAd(String name) {
        // An unknown name gives null; otherwise one buffered ad is polled and wrapped with its
        // group, or null comes back when none is ready.
        AdmobIdGroup admobIdGroup = RequestBuilder.getGroupByName(name);
        if (admobIdGroup == null) {
            return null;
        }
        Object pollAd = pollAd(admobIdGroup);
        if (pollAd != null) {
            return AdWrapper.create(getContext(), admobIdGroup, pollAd);
        }
        return null;
    }
}
