/*
 * Converts vault items between ImageEntity objects and rows of the hide table. toContentValues
 * builds a row for writing, and query reads matching rows back through fromCursor, which looks up
 * each column by name. The single shared instance keeps no fields, so each query gets its database
 * handle passed in. Reads still work when the table lacks some columns, which read as 0 or null,
 * and when there is no hide table at all, which gives an empty list.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.util.CursorUtils;

/**
 * Maps the "hide" table, which holds the private vault's items, onto ImageEntity.
 */
public class HideEntityDao {
    /**
     * Created when the class loads; the class has no fields, so this one instance carries no state
     * between callers.
     */
    private static final HideEntityDao instance = new HideEntityDao();

    public static HideEntityDao getInstance() {
        return instance;
    }

    /**
     * The columns of the current hide table (MainDatabaseHelper's); older files may lack some, and
     * those are left at the entity's defaults when read.
     */
    public ContentValues toContentValues(ImageEntity entity) {
        ContentValues values = new ContentValues();
        // The entity's media id becomes the row's _id and comes back through setMediaId in
        // fromCursor, so the id survives a write and read.
        values.put("_id", entity.getMediaId());
        values.put("bucketId", entity.getBucketId());
        values.put("bucketName", entity.getBucketName());
        values.put("dateTaken", entity.getDateTaken());
        values.put("data", entity.getPath());
        values.put("width", entity.getWidth());
        values.put("height", entity.getHeight());
        values.put("longitude", entity.getLongitude());
        values.put("latitude", entity.getLatitude());
        values.put("size", entity.getSize());
        values.put("location", entity.getAddress());
        values.put("media_type", entity.getMediaType());
        values.put("orientation", entity.getOrientation());
        values.put("duration", entity.getDuration());
        values.put("collect_time", entity.getCollectTime());
        // From here the column names differ from the getters: the private date goes to
        // encryptTime, the delete time to trashTime and the label to tempEncryptAlbum. fromCursor
        // reads these back into setPrivateTime, setDeleteTime and setPrivateFolder.
        values.put("encryptTime", entity.getPrivateDate());
        values.put("trashTime", entity.getDeleteTime());
        values.put("original_data", entity.getOriginalPath());
        values.put("tempEncryptAlbum", entity.getLabel());
        values.put("subtitle_path", entity.getSubtitlePath());
        values.put("subtitle_offset", entity.getSubtitleOffset());
        // The subtitle index is stored under subtitle_position.
        values.put("subtitle_position", entity.getSubtitleIndex());
        return values;
    }

    public List<ImageEntity> queryAll(SQLiteDatabase database) {
        // With a null selection, args and order, every row is read in whatever order SQLite
        // returns.
        return query(database, null, null, null);
    }

    /** The rows matching the selection, in the given order (both may be null). */
    public List<ImageEntity> query(SQLiteDatabase database, String selection, String[] selectionArgs, String orderBy) {
        List<ImageEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null column list asks for every column, so fromCursor sees whatever columns this
            // file's table has.
            cursor = database.query("hide", null, selection, selectionArgs, null, null, orderBy);
            while (cursor.moveToNext()) {
                // Rows are added in cursor order; if an exception is thrown partway through, the
                // rows already read are still returned.
                list.add(fromCursor(cursor));
            }
        } catch (Exception ignored) {
            // No hide table in this file: nothing to read.
        } finally {
            // Runs on success and on failure; cursor is still null if the query call itself threw.
            CursorUtils.close(cursor);
        }
        return list;
    }

    private ImageEntity fromCursor(Cursor cursor) {
        ImageEntity entity = new ImageEntity();
        entity.setMediaId(getLong(cursor, "_id"));
        // Integer columns are read as long and narrowed with a cast; a missing column gives 0.
        entity.setBucketId((int) getLong(cursor, "bucketId"));
        entity.setBucketName(getString(cursor, "bucketName"));
        entity.setDateTaken(getLong(cursor, "dateTaken"));
        entity.setPath(getString(cursor, "data"));
        entity.setWidth((int) getLong(cursor, "width"));
        entity.setHeight((int) getLong(cursor, "height"));
        entity.setLongitude(getDouble(cursor, "longitude"));
        entity.setLatitude(getDouble(cursor, "latitude"));
        entity.setSize(getLong(cursor, "size"));
        entity.setAddress(getString(cursor, "location"));
        // media_type is set only when the column exists, so on older tables the entity keeps its
        // own default instead of the 0 that getLong would give.
        if (cursor.getColumnIndex("media_type") >= 0) {
            entity.setMediaType((int) getLong(cursor, "media_type"));
        }
        entity.setOrientation((int) getLong(cursor, "orientation"));
        entity.setDuration(getLong(cursor, "duration"));
        entity.setCollectTime(getLong(cursor, "collect_time"));
        entity.setPrivateTime(getLong(cursor, "encryptTime"));
        entity.setDeleteTime(getLong(cursor, "trashTime"));
        entity.setOriginalPath(getString(cursor, "original_data"));
        entity.setPrivateFolder(getString(cursor, "tempEncryptAlbum"));
        entity.setSubtitlePath(getString(cursor, "subtitle_path"));
        entity.setSubtitleOffset((int) getLong(cursor, "subtitle_offset"));
        entity.setSubtitleIndex((int) getLong(cursor, "subtitle_position"));
        return entity;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A negative index means the column is absent from this table, so 0 is returned instead of
        // calling getLong with -1.
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getDouble(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // An absent text column gives null.
        return index < 0 ? null : cursor.getString(index);
    }
}
