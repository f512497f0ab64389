package poster;

import com.bumptech.glide.Glide;

import app.util.AppHolder;

/** Fetches gift posters into the image cache ahead of showing them. */
public final class GiftPosterCache {
    private GiftPosterCache() {
    }

    public static void preload(String url) {
        if (url != null) {
            Glide.with(AppHolder.getInstance().getContext()).load(url).preload();
        }
    }
}
