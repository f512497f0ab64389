/*
 * Starts a gift's install target and records the click. open views the gift's url if it has one,
 * else a store intent for its package. It checks that some app can handle the intent, starts it,
 * raises the click count in memory, and writes that count to the gift table on a background thread
 * through CLICKED.
 */
package app.gift;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prisario.adv.listener.GiftListener;
import com.prisario.appwall.GiftEntity;

import app.util.PackageUtils;
import executor.BackgroundExecutor;
import util.ContentUpdater;

/**
 * Opens a gift where it can be installed: its store url, or else the store page of its package.
 * Each opening is counted in the gift's stored click count.
 */
public final class GiftLauncher {
    /**
     * Writes only the clicked column, to the gift row whose package matches the gift's package
     * name.
     */
    private static final ContentUpdater CLICKED = new ContentUpdater() {
        @Override
        public void fill(ContentValues values, GiftEntity gift) {
            values.put("clicked", gift.getClicked());
        }

        @Override
        public String table() {
            return "gift";
        }

        @Override
        public String whereClause(GiftEntity gift) {
            return "package=?";
        }

        @Override
        public String[] whereArgs(GiftEntity gift) {
            return new String[]{gift.getPackageName()};
        }
    };

    private GiftLauncher() {
    }

    public static void open(Context context, GiftEntity gift, GiftListener listener) {
        Intent intent = gift.getUrl() != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(gift.getUrl()))
                : PackageUtils.buildMarketIntent(gift.getPackageName());
        // Starting an activity from a context that is not an Activity needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When nothing resolves, the listener, if there is one, gets an error, and the click count
        // is left unchanged.
        if (!PackageUtils.canResolve(context, intent)) {
            if (listener != null) {
                listener.onError("No app can open " + gift.getPackageName());
            }
            return;
        }
        context.startActivity(intent);
        // The in-memory count is what CLICKED.fill later writes.
        gift.setClicked(gift.getClicked() + 1);
        BackgroundExecutor.getInstance().execute(() -> GameDbManager.getInstance().updateGift(gift, CLICKED));
    }
}
