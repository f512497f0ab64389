package app.interstitial;

import android.app.Activity;

/**
 * Stands in for the ad library's interstitial request. The stand-in never fills it, so it only
 * keeps what runs when the (never shown) ad closes.
 */
public class InterstitialBuilder {
    private Runnable onClosed;

    public InterstitialBuilder(Activity activity) {
    }

    public InterstitialBuilder setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
        return this;
    }

    /** No ad filled: the caller goes on as after a closed ad. */
    public void onNoFill() {
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
