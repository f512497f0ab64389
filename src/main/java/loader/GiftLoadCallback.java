package loader;

import gift.GiftList;

/** Hears the gift loader; from is 0 for the list stored on the device, 1 for the server. */
public interface GiftLoadCallback {
    void onGiftLoadBegin(int from);

    void onGiftLoadEnd(int from, GiftList result);
}
