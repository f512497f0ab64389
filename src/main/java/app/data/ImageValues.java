/*
 * Builds the media store column set for one gallery item, ready to pass to a media store insert or
 * update; the single static method reads each column straight from the entity.
 */
package app.data;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import java.net.URLConnection;

/**
 * Media store columns describing an item, for registering its file with the media store.
 */
public final class ImageValues {
    private ImageValues() {
    }

    /** DATE_MODIFIED is in seconds, as the media store keeps it; DATE_TAKEN in milliseconds. */
    public static ContentValues fromImage(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, entity.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, entity.getName());
        // The type is guessed from the name's extension alone; an unknown extension gives null, so
        // the column is stored as null.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(entity.getName()));
        values.put(MediaStore.MediaColumns.SIZE, entity.getSize());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, entity.getDateTaken());
        // Dividing by 1000 truncates to whole seconds, so 1500 becomes 1.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, entity.getLastModify() / 1000);
        values.put(MediaStore.MediaColumns.WIDTH, entity.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, entity.getHeight());
        values.put(MediaStore.MediaColumns.ORIENTATION, entity.getOrientation());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, entity.getMediaType());
        // Only videos get a duration; for other items the column is left out rather than set to
        // zero.
        if (entity.isVideo()) {
            values.put(MediaStore.MediaColumns.DURATION, entity.getDuration());
        }
        return values;
    }
}
