/*
 * Turns gallery entities and file paths into content URIs, and content URIs back into file paths.
 * Entries whose entity is private go through PrivacyProvider. Other entries are looked up by file
 * path in the MediaStore external Files table and mapped to an image, video or generic Files URI.
 * When that lookup finds nothing, they fall back to a FileProvider URI, or a file URI on older
 * releases. Version checks against API 30 decide whether a path can be reached directly or needs
 * extra storage access.
 */
package app.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.hide.provider.PrivacyProvider;

import app.util.CursorUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.storage.StorageAccess;

import app.ids.StringRes;

public abstract class MediaFileUtils {

    /**
     * Only the first entity's privacy flag decides whether the whole list goes through
     * PrivacyProvider. If every provider lookup fails, the list continues into the MediaStore
     * query.
     */
    public static ArrayList getMediaUris(Context context, List<ImageEntity> list) {
        ArrayList uris = new ArrayList();
        // The size check keeps get(0) from running on an empty list.
        if (list.size() > 0 && list.get(0).isPrivacy()) {
            uris = toPrivacyUris(context, list);
            if (!uris.isEmpty()) {
                return uris;
            }
        }
        if (list.isEmpty()) {
            return uris;
        }
        StringBuilder sb = new StringBuilder();
        String[] selectionArgs = new String[list.size()];
        // Builds one OR clause with a placeholder per entity; three entities give "[_data]=? OR
        // [_data]=? OR [_data]=?", with the three paths as arguments. The first pass replaces the
        // empty builder.
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                sb = new StringBuilder("[_data]=?");
            } else {
                sb.append(" OR [_data]=?");
            }
            selectionArgs[i] = list.get(i).getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "media_type"}, sb.toString(), selectionArgs, null);
            // URIs come out in cursor order, not list order. Paths with no MediaStore row are
            // skipped, so the result can be shorter than the list.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int mediaType = cursor.getInt(1);
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                } else {
                    uris.add(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        // Only when no row matched at all does every entity get a file-based URI instead. A
        // partial match returns just the matched URIs.
        return uris.isEmpty() ? getFileUris(context, list) : uris;
    }

    public static ArrayList toPrivacyUris(Context context, List<ImageEntity> list) {
        ArrayList uris = new ArrayList();
        for (ImageEntity imageEntity : list) {
            try {
                // An entity whose provider lookup throws is skipped, so the returned list can be
                // shorter than the input.
                uris.add(PrivacyProvider.getContentUri(context, imageEntity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uris;
    }

    public static Uri getEntityUri(Context context, ImageEntity imageEntity) {
        if (imageEntity.isPrivacy()) {
            return PrivacyProvider.getContentUri(context, imageEntity);
        }
        // Non-private entities try MediaStore first and fall back to a file-based URI when no row
        // is found or the query fails.
        Uri mediaUriForPath = getMediaUriForPath(context, imageEntity.getPath());
        return mediaUriForPath != null ? mediaUriForPath : getFileUri(context, imageEntity.getPath());
    }

    public static Uri getMediaUriForPath(Context context, String path) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "media_type"}, "[_data]=?", new String[]{path}, null);
            // Only the first matching row is used. The method returns null when there is no row or
            // the query throws.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                int mediaType = cursor.getInt(1);
                // media_type: 1 = image, 3 = video
                if (mediaType == 1) {
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                } else if (mediaType == 3) {
                    return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                } else {
                    return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return null;
    }

    public static ArrayList getFileUris(Context context, List<ImageEntity> list) {
        ArrayList uris = new ArrayList();
        for (ImageEntity imageEntity : list) {
            uris.add(getFileUri(context, imageEntity.getPath()));
        }
        return uris;
    }

    public static String getRealPath(Context context, Uri uri) {
        Cursor cursor = null;
        if (uri == null) {
            return null;
        }
        String path;
        try {
            // A file URI already carries the path, so no query is needed.
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            if (!"content".equals(uri.getScheme())) {
                return null;
            }
            // A null authority throws in the startsWith call below, and the catch block then
            // returns null.
            String authority = uri.getAuthority();
            // The path carries a volume and a document id around the colon. For example
            // "/document/primary:DCIM/a.jpg" yields "<external storage>/DCIM/a.jpg"; other volumes
            // resolve against the matching storage root.
            if (authority.startsWith("com.android.externalstorage")) {
                String[] parts = uri.getPath().split(":");
                // The volume is the text after the last slash before the colon. A URI with no
                // colon has no parts[1], which throws and ends in null through the catch block.
                String volume = parts[0].substring(parts[0].lastIndexOf('/') + 1);
                if (!"primary".equalsIgnoreCase(volume)) {
                    for (String root : FileUtils.getStorageRoots(context)) {
                        if (root.endsWith(File.separator + volume)) {
                            return root + File.separator + parts[1];
                        }
                    }
                    return null;
                }
                path = Environment.getExternalStorageDirectory() + File.separator + parts[1];
                return path;
            }
            String id = "";
            if (authority.equals("media")) {
                id = uri.toString().substring(uri.toString().lastIndexOf("/") + 1);
            } else if (authority.startsWith("com.android.providers")) {
                // For other provider documents the id is the part after the colon of the document
                // id: "image:42" gives "42".
                id = DocumentsContract.getDocumentId(uri).split(":")[1];
            }
            // The numeric id is resolved to a file path through the _data column of the Files
            // table. No row gives null.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_data"}, "_id=? ", new String[]{id}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            path = cursor.getString(0);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    public static Uri getFileUri(Context context, String str) {
        File file = new File(str);
        // From API 24 on, the URI is built by FileProvider with the authority held in a string
        // resource; older releases get a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getString(StringRes.pop_app_package__items), file);
        }
        return Uri.fromFile(file);
    }

    private static List<String> getMediaDirs(Context context) {
        List<String> dirs = new ArrayList();
        for (String root : FileUtils.getStorageRoots(context)) {
            // Each storage root contributes three folders, for example
            // "/storage/emulated/0/Pictures", ".../Movies" and ".../DCIM".
            dirs.add(root.concat("/" + Environment.DIRECTORY_PICTURES));
            dirs.add(root.concat("/" + Environment.DIRECTORY_MOVIES));
            dirs.add(root.concat("/" + Environment.DIRECTORY_DCIM));
        }
        return dirs;
    }

    /**
     * The same as getMediaDirs, but without the Movies folder.
     */
    private static List<String> getPicAndDcimDirs(Context context) {
        List<String> dirs = new ArrayList();
        for (String root : FileUtils.getStorageRoots(context)) {
            dirs.add(root.concat("/" + Environment.DIRECTORY_PICTURES));
            dirs.add(root.concat("/" + Environment.DIRECTORY_DCIM));
        }
        return dirs;
    }

    public static boolean canAccess(String str) {
        // Below API 30, any path that is not on an SD card counts as reachable. From API 30 on, a
        // path counts only when the app holds all-files access. Below API 30, an SD-card path
        // therefore returns false.
        if (Build.VERSION.SDK_INT < 30 && !FileUtils.isSdCardPath(str)) {
            return true;
        }
        boolean z = Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager();
        return z;
    }

    public static boolean checkPathAccess(Context context, String str, boolean z) {
        // Returns false for an empty path, on releases below API 30, or when all-files access is
        // already held; only the remaining cases are checked below.
        if (TextUtils.isEmpty(str) || Build.VERSION.SDK_INT < 30 || StorageAccess.hasAllFilesAccess()) {
            return false;
        }
        if (FileUtils.isSdCardPath(str)) {
            return true;
        }
        List<String> mediaDirs;
        // z chooses whether Movies counts. With z false, "/storage/emulated/0/Movies/a.mp4"
        // returns true; with z true, it returns false.
        if (z) {
            mediaDirs = getMediaDirs(context);
        } else {
            mediaDirs = getPicAndDcimDirs(context);
        }
        // A path counts as inside a folder only when it is the folder itself or lies below it,
        // so ".../Pictures2/x" does not count as inside ".../Pictures".
        for (String startsWith : mediaDirs) {
            if (str.equals(startsWith) || str.startsWith(startsWith + "/")) {
                return false;
            }
        }
        return true;
    }

    public static Uri getImageUriForPath(Context context, String path) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The lookup is by exact path in the Images table, and only the first row's id is
            // used.
            cursor = contentResolver.query(uri, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                cursor.close();
                // The URI is built from a fixed images base plus the id, for example
                // ".../images/media/42" for id 42.
                return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), id + "");
            }
            // not yet in the media store: register the path
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", path);
            // The result is whatever insert returns, which is not checked here.
            return context.getContentResolver().insert(uri, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        // Reached only after an exception; the path itself is parsed as a URI.
        return path != null ? Uri.parse(path) : Uri.parse("");
    }
}
