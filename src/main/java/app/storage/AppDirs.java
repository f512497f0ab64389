package app.storage;

import android.content.Context;

import java.io.File;

/**
 * The app's private folders.
 */
public final class AppDirs {
    private AppDirs() {
    }

    /**
     * Holds the private vault's databases, apart from the default database folder where the
     * gallery's own "gallery.db" lives.
     */
    public static File getDbDir(Context context) {
        return new File(context.getFilesDir(), "vault_db");
    }
}
