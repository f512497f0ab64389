package ads.config;

import com.google.android.gms.ads.AdRequest;

/** Stands in for the ad library's request settings: one ad buffered per unit, plain requests. */
public class AdRequestConfig {
    private static final AdRequestConfig instance = new AdRequestConfig();

    public static AdRequestConfig getInstance() {
        return instance;
    }

    public int getBufferSize() {
        return 1;
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
