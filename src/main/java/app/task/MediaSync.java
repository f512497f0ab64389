package app.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import app.util.AppHolder;

import java.io.File;
import java.io.IOException;

/**
 * Tells the device media store about the files the app's own operations created, moved or
 * removed, so other apps and the next media load see them. Where the store refuses a direct row
 * change (scoped storage), the file is handed to the media scanner instead.
 */
public class MediaSync {
    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    private static final MediaSync instance = new MediaSync();

    public static MediaSync getInstance() {
        return instance;
    }

    private static Context context() {
        return AppHolder.getInstance().getContext();
    }

    private static void scan(String... paths) {
        MediaScannerConnection.scanFile(context(), paths, null, null);
    }

    /** Registers the file at path with the columns given (ImageValues.fromImage); path wins over their _data. */
    public void insertPath(String path, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put(MediaStore.MediaColumns.DATA, path);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        try {
            if (context().getContentResolver().insert(FILES, v) == null) {
                scan(path);
            }
        } catch (RuntimeException e) {
            scan(path);
        }
    }

    /** Drops the row of a file that is gone (deleted, or moved where the store does not look). */
    public void deletePath(String path) {
        try {
            context().getContentResolver().delete(FILES, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            scan(path);
        }
    }

    /** The row of oldPath follows its file to newPath. */
    public void movePath(String oldPath, String newPath) {
        ContentResolver resolver = context().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, newPath);
        try {
            if (resolver.update(FILES, v, MediaStore.MediaColumns.DATA + "=?", new String[]{oldPath}) > 0) {
                return;
            }
        } catch (RuntimeException ignored) {
        }
        scan(oldPath, newPath);
    }

    /**
     * Keeps a private copy out of every media listing: its folder gets a ".nomedia" file, which
     * media scans honour.
     */
    public void excludePath(String path) {
        File folder = new File(path).getParentFile();
        if (folder != null && (folder.isDirectory() || folder.mkdirs())) {
            try {
                new File(folder, ".nomedia").createNewFile();
            } catch (IOException ignored) {
            }
        }
    }
}
