package web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens a web address in the user's browser; nothing happens when no app can show it. */
public final class UrlOpener {
    private UrlOpener() {
    }

    public static void open(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }
}
