/*
 * Answers any path under the authority and checks no permission, while the device provider throws
 * IllegalArgumentException for a Uri it does not know and requires media read or write permission.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's media provider (authority "media"), which a JVM test machine lacks.
 * One SQLite table "files" holds the MediaStore.Files / Images / Video columns the app reads.
 * Understood Uris: content://media/&lt;volume&gt;/file, .../images/media and .../video/media, each
 * optionally with "/&lt;id&gt;"; the images and video collections only see (and insert) media_type 1
 * and 3. Queries take the caller's selection, sort order and limit (query-arg bundle or "limit"
 * Uri parameter). Inserts derive the columns a real scan fills (path from relative_path and
 * display name, bucket_id as the lower-cased folder path's hashCode, bucket name, mime and media
 * type, size, dates); deleting a row deletes its file, as on current Android.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String TABLE = "files";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store_stub.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, title TEXT, relative_path TEXT, volume_name TEXT DEFAULT 'external_primary',"
                        + " _size INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
                        + " datetaken INTEGER DEFAULT 0, mime_type TEXT, media_type INTEGER DEFAULT 0,"
                        + " bucket_id INTEGER DEFAULT 0, bucket_display_name TEXT, width INTEGER DEFAULT 0,"
                        + " height INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
                        + " latitude REAL, longitude REAL, description TEXT, is_pending INTEGER DEFAULT 0,"
                        + " is_trashed INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** 1 for .../images/..., 3 for .../video/..., 0 for the files collection. */
    private static int collectionType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        // Anything other than images or video, such as audio or downloads, is treated here as the
        // files collection, while the device provider keeps separate collections for those.
        return "images".equals(kind) ? 1 : "video".equals(kind) ? 3 : 0;
    }

    /** The row id when the Uri ends in one, else -1. */
    private static long rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) && uri.getPathSegments().size() > 2 ? Long.parseLong(last) : -1;
    }

    /** The caller's selection narrowed to the Uri's collection and row. */
    private static String where(Uri uri, String selection) {
        StringBuilder sb = new StringBuilder();
        int type = collectionType(uri);
        if (type != 0) {
            sb.append("media_type=").append(type);
        }
        long id = rowId(uri);
        if (id >= 0) {
            sb.append(sb.length() > 0 ? " AND " : "").append("_id=").append(id);
        }
        if (!TextUtils.isEmpty(selection)) {
            sb.append(sb.length() > 0 ? " AND (" + selection + ")" : selection);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static Uri collectionUri(Uri uri) {
        Uri.Builder b = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY);
        List<String> segments = uri.getPathSegments();
        int count = rowId(uri) >= 0 ? segments.size() - 1 : segments.size();
        for (int i = 0; i < count; i++) {
            b.appendPath(segments.get(i));
        }
        return b.build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        String selection = null, sort = null, limit = uri.getQueryParameter("limit");
        String[] selectionArgs = null;
        if (args != null) {
            selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
            selectionArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
            sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
            if (sort == null && args.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
                sort = TextUtils.join(", ", args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS))
                        + (args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " DESC" : "");
            }
            if (args.containsKey(ContentResolver.QUERY_ARG_SQL_LIMIT)) {
                limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
            } else if (args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
                limit = args.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT);
            }
        }
        // Pending and trashed rows come back like any other row, unlike the device provider, which
        // by default hides them unless the caller's query arguments ask for them.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sort, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal signal) {
        return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), signal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public String getType(Uri uri) {
        if (rowId(uri) < 0) {
            return "vnd.android.cursor.dir/" + (collectionType(uri) == 1 ? "image" : collectionType(uri) == 3 ? "video" : "file");
        }
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Fills the columns a media scan would derive from the file path and the file itself. */
    private static void derive(ContentValues values, String path) {
        File file = new File(path);
        String parent = file.getParent();
        String name = file.getName();
        values.put("_data", path);
        values.put("_display_name", name);
        if (!values.containsKey("title")) {
            values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        values.put("bucket_id", parent == null ? 0 : parent.toLowerCase().hashCode());
        values.put("bucket_display_name", parent == null ? "" : new File(parent).getName());
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (parent != null && parent.startsWith(root + "/")) {
            values.put("relative_path", parent.substring(root.length() + 1) + "/");
        }
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        if (!values.containsKey("mime_type")) {
            values.put("mime_type", mimeOf(ext));
        }
        if (file.exists()) {
            if (!values.containsKey("_size")) {
                values.put("_size", file.length());
            }
            if (!values.containsKey("date_modified")) {
                values.put("date_modified", file.lastModified() / 1000);
            }
        }
    }

    private static String mimeOf(String ext) {
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": case "gif": case "webp": case "bmp": case "heic": case "heif": return "image/" + ext;
            case "mp4": case "3gp": case "webm": return "video/" + (ext.equals("3gp") ? "3gpp" : ext);
            case "mkv": return "video/x-matroska";
            case "mov": return "video/quicktime";
            default:
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                return mime != null ? mime : "application/octet-stream";
        }
    }

    /** Observers of the Uri and of the whole files collection (as the device provider tells both). */
    private void notifyChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        resolver.notifyChange(new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath("external").appendPath("file").build(), null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        ContentValues values = new ContentValues(initial);
        String path = values.getAsString("_data");
        if (path == null) {
            String relative = values.containsKey("relative_path") ? values.getAsString("relative_path") : "";
            path = new File(new File(Environment.getExternalStorageDirectory(), relative), values.getAsString("_display_name")).getAbsolutePath();
        }
        derive(values, path);
        int type = collectionType(uri);
        if (type != 0) {
            // The collection's media type is set whatever the MIME type, while the device provider
            // refuses, for example, a video MIME type inserted into the images collection.
            values.put("media_type", type);
        } else if (!values.containsKey("media_type")) {
            String mime = values.getAsString("mime_type");
            values.put("media_type", mime.startsWith("image/") ? 1 : mime.startsWith("video/") ? 3 : mime.startsWith("audio/") ? 2 : 0);
        }
        if (!values.containsKey("date_added")) {
            values.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(collectionUri(uri), id);
        notifyChange(result);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues initial, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues(initial);
        String path = values.getAsString("_data");
        if (path != null) {
            derive(values, path);
        }
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query(TABLE, new String[]{"_data"}, where, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    new File(c.getString(0)).delete();
                }
            }
        }
        int count = db.delete(TABLE, where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * The file of a row, to read or write; writing creates its folders. A collection has none: so
     * MediaStore's request for a file's original format (on the files collection, which
     * ExifInterface makes) fails, as it does on a device for a file that was never transcoded.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (rowId(uri) < 0) {
            throw new FileNotFoundException(uri.toString());
        }
        String path = null;
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"_data"}, where(uri, null), null, null, null, null)) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(path);
        if (mode.contains("w") && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
