/*
 * Saves through MediaStore: openOutputStream inserts a pending image row and returns its stream,
 * and close either publishes the row by clearing IS_PENDING or deletes it. The uri field links the
 * two calls, so one instance serves one save.
 */
package app.save;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.util.AppHolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scoped storage: the file is created through the media store (pending until written) in the
 * folder's path relative to external storage, so no file access permission is needed.
 */
public class ScopedStrategy extends SaveStrategy {
    private Uri uri;

    public ScopedStrategy(FileSaver fileSaver) {
        super(fileSaver);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        File file = new File(fileSaver.getPath());
        String root = Environment.getExternalStorageDirectory().getPath();
        String parent = file.getParent() == null ? "" : file.getParent();
        // If root is /storage/emulated/0 and the parent is
        // /storage/emulated/0/Pictures/PhotoEditor, relative becomes /Pictures/PhotoEditor; a
        // parent outside root falls back to Pictures.
        String relative = parent.startsWith(root) ? parent.substring(root.length()) : Environment.DIRECTORY_PICTURES;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, fileSaver.getMimeType());
        // Leading slashes are stripped and one trailing slash added, giving Pictures/PhotoEditor/
        // in that example.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relative.replaceAll("^/+", "") + "/");
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolver = AppHolder.getInstance().getContext().getContentResolver();
        // Rows always go into the images collection of the primary external volume, whatever the
        // MIME type.
        uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        if (uri == null) {
            throw new IOException("media store refused " + file);
        }
        return resolver.openOutputStream(uri);
    }

    @Override
    public void close(OutputStream outputStream, boolean saved) {
        closeQuietly(outputStream);
        // No row was inserted, so there is nothing to publish or delete.
        if (uri == null) {
            return;
        }
        ContentResolver resolver = AppHolder.getInstance().getContext().getContentResolver();
        if (saved) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        } else {
            resolver.delete(uri, null, null);
        }
    }
}
