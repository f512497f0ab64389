package app.operation;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.MediaFileUtils;
import app.util.FileUtils;

/**
 * One gallery item's part of a FileOperationTask. The item acts on the entity's file (its path),
 * towards the entity's target path where it has one; the task's listener sets that target.
 */
public abstract class OperationItem {
    protected final ImageEntity entity;

    protected OperationItem(ImageEntity entity) {
        this.entity = entity;
    }

    /** The entity the item acts on. */
    public Object getData() {
        return entity;
    }

    /** The work as the progress dialog names it (OperationParam.TYPE_*). */
    public abstract int getOperationType();

    /** Does the file work, on the operation's thread; true when it is done. */
    public abstract boolean execute(Context context);

    /**
     * The media store row of the item's file, for items the media store lists (not private, not
     * in the trash); null for others and for files it does not know.
     */
    public Uri getMediaUri(Context context) {
        return entity.isMediaStoreItem() ? MediaFileUtils.getMediaUriForPath(context, entity.getPath()) : null;
    }

    /**
     * Moves the file at from to to: a rename; across volumes a copy and a delete; and where the app
     * may not touch the file directly (another app's media on Android 10+, after the user allowed
     * the change) the media store moves it.
     */
    protected boolean moveFile(Context context, String from, String to) {
        File source = new File(from);
        File target = new File(to);
        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        if (source.renameTo(target)) {
            return true;
        }
        Uri uri = getMediaUri(context);
        if (uri != null && Build.VERSION.SDK_INT >= 29 && !source.canWrite()) {
            String root = FileUtils.getStorageRoot(to, false);
            if (root != null && folder != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder.getPath().substring(root.length() + 1) + "/");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
                try {
                    context.getContentResolver().update(uri, values, null, null);
                } catch (RuntimeException ignored) {
                    // the media store refuses a place outside its collections
                }
            }
            return target.exists() && !source.exists();
        }
        if (copyFile(source, target)) {
            if (source.delete()) {
                return true;
            }
            target.delete();
        }
        return false;
    }

    /** Copies the file's bytes and its modified time; a partial copy is removed. */
    protected static boolean copyFile(File source, File target) {
        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            return false;
        }
        target.setLastModified(source.lastModified());
        return true;
    }
}
