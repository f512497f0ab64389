/*
 * Maps each view of the gift page to the app's resource id, so app-wall code finds those views
 * through these fields; the fields are public and not final, so any code can reassign them.
 */
package com.prisario.adv;

import media.album.photo.gallery.R;

/** The app-wall page's view ids. */
public abstract class AdvViewIds {
    public static int gift_display_close = R.id.gift_display_close;
    public static int gift_display_buy = R.id.gift_display_buy;
    public static int gift_display_image = R.id.gift_display_image;
    public static int gift_display_title = R.id.gift_display_title;
    public static int gift_display_gift_price = R.id.gift_display_gift_price;
    public static int gift_display_download = R.id.gift_display_download;
    public static int gift_display_gift_container = R.id.gift_display_gift_container;
    public static int gift_display_gift_image = R.id.gift_display_gift_image;
    public static int gift_display_gift_title = R.id.gift_display_gift_title;
}
