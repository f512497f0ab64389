package app.ads;

/** Stands in for the ad library's banner listener: hears the size of a banner ad (0 high: none). */
public interface BannerSizeListener {
    void onBannerSizeChanged(int width, int height);
}
