package app.storage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import media.album.photo.gallery.R;

/**
 * "All files access" (MANAGE_EXTERNAL_STORAGE) of Android 11+. Below API 30 the app's storage
 * permissions already reach every file, so access counts as held there.
 */
public final class StorageAccess {
    private StorageAccess() {
    }

    public static boolean hasAllFilesAccess() {
        return Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager();
    }

    /**
     * Opens the system page that grants this app all files access; the answer comes back to the
     * activity's onActivityResult under requestCode (check hasAllFilesAccess() there).
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
        }
    }

    /** With explain, a dialog says why first, and the system page opens only on its OK button. */
    public static void requestAllFilesAccess(Activity activity, int requestCode, boolean explain) {
        if (!explain) {
            requestAllFilesAccess(activity, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.all_files_access_title)
                .setMessage(R.string.all_files_access_message)
                .setPositiveButton(android.R.string.ok, (d, w) -> requestAllFilesAccess(activity, requestCode))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
