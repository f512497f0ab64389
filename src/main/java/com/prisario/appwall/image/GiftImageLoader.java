package com.prisario.appwall.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows a gift image (icon or poster url) in a view, through the image cache. */
public final class GiftImageLoader {
    private GiftImageLoader() {
    }

    public static void load(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }
}
