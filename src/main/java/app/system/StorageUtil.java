package app.system;

import android.os.Environment;
import android.os.StatFs;

/**
 * Space on the device's shared storage.
 */
public final class StorageUtil {
    private StorageUtil() {
    }

    /** Bytes free for the app on the primary external storage. */
    public static long getAvailableSpace() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
