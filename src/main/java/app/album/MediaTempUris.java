/*
 * Creates placeholder MediaStore entries for a temporary JPEG or MP4 and returns their content
 * Uris. Each call inserts a row on the primary external volume through the application context's
 * resolver. The row is named with the current time and placed under DCIM/Gallery. Any insert
 * failure, whether thrown or a null result, is swallowed and replaced by a fallback Uri with row
 * id 0, so callers never receive null.
 */
package app.album;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import app.util.AppHolder;

public class MediaTempUris {

    private static MediaTempUris instance;

    private MediaTempUris() {}

    public static MediaTempUris getInstance() {
        if (instance == null) {
            instance = new MediaTempUris();
        }
        return instance;
    }

    public Uri createImageUri() {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            // The name comes from the current millisecond time, so a call at millisecond 123
            // produces delete_temp_123.jpg.
            values.put("_display_name", "delete_temp_" + System.currentTimeMillis() + ".jpg");
            values.put("relative_path", Environment.DIRECTORY_DCIM + "/Gallery/");
            uri = AppHolder.getInstance().getContext().getContentResolver().insert(android.provider.MediaStore
                    .Images.Media.getContentUri("external_primary"), values);
        } catch (Exception ignore) {
        }
        if (uri == null) {
            uri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI, 0);
        }
        return uri;
    }

    /**
     * Follows the same steps as createImageUri, but against the video collection and with an .mp4
     * name.
     */
    public Uri createVideoUri() {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put("_display_name", "delete_temp_" + System.currentTimeMillis() + ".mp4");
            values.put("relative_path", Environment.DIRECTORY_DCIM + "/Gallery/");
            uri = AppHolder.getInstance().getContext().getContentResolver().insert(android.provider.MediaStore
                    .Video.Media.getContentUri("external_primary"), values);
        } catch (Exception ignore) {
        }
        if (uri == null) {
            uri = ContentUris.withAppendedId(android.provider.MediaStore.Video.Media
                    .EXTERNAL_CONTENT_URI, 0);
        }
        return uri;
    }
}
