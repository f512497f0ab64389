/*
 * Contract for an ad preloader: check and fetch buffered ads by id group or by name, preload them,
 * load or show one with a callback, and release.
 */
package ads.preload;

import com.prisario.adv.request.AdmobIdGroup;

import ads.wrapper.AdWrapper;

import java.util.List;

public interface AdPreloader {
    boolean isAdAvailable(AdmobIdGroup admobIdGroup);

    void release();

    void preloadAd(String from);

    void loadAd(String name, boolean force, AdLoader.Callback listener);

    void preloadAll(List list, boolean force);

    void showAd(String name, AdLoader.Callback listener);

    AdWrapper getAd(String name);
}
