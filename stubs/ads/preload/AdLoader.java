package ads.preload;

import ads.wrapper.AdWrapper;

/** Stands in for the ad library's loader contract: a load ends with an ad or with no fill. */
public interface AdLoader {
    interface Callback {
        void onAdLoaded(AdWrapper ad);

        void onAdFailed();
    }
}
